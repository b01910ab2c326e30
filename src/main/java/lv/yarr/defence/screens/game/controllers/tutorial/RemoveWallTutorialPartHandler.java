/*
 * Guides the player to remove one wall, the building that BuildingController returns for
 * findBuilding(2, 8, true). When idle at or above the start level, it locks the camera at Y 0,
 * hides the mission button, places an arrow above that wall and forces its upgrade tip. Opening a
 * wall upgrade popup schedules a highlight on its remove button 0.2 s later, on the update-driven
 * timer. Clicking remove on a wall forces the removal confirmation, and the app-wide
 * BuildingRemovedEvent for a 1x2 or 2x1 wall completes the step. A phase change, or closing the
 * wall popup, drops the arrow and re-runs tryStart, which completes at once if the target is no
 * longer a 2x1 wall.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.UpgradePopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;
import lv.yarr.defence.screens.game.entities.controllers.WallController;
import lv.yarr.defence.screens.game.events.BuildingRemoveBtnClickedEvent;
import lv.yarr.defence.screens.game.events.ForceBuildingRemoveConfirmation;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.UpgradePopupClosedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.upgrades.UpgradeTarget;

/**
 * Players supposed to remove first wall
 */
public class RemoveWallTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private final Timer timer = new Timer();
    /**
     * A minimum level: any level at or above it can start the step, unlike the exact match in the
     * quests step.
     */
    private final int startLevel;

    /**
     * The arrow actor on the layer above the HUD, or null when no arrow is shown.
     */
    private SkeletonGroup wallArrow;
    private Actor removeButton;
    /**
     * Gates every event branch except the phase change; it is set only at the end of start(),
     * together with setStarted().
     */
    private boolean started;

    public RemoveWallTutorialPartHandler(GameContext ctx, TopHudViewController helper,
                                         TutorialPartHandler.Listener listener, int startLevel) {
        super(ctx, helper, TutorialPart.REMOVE_WALL, listener);
        this.startLevel = startLevel;
    }

    @Override
    public void init() {
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, ShowUpgradePopupEvent.class,
                UpgradePopupClosedEvent.class, BuildingRemoveBtnClickedEvent.class);
        App.inst().getEvents().addHandler(this, BuildingRemovedEvent.class);

        tryStart();
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        timer.update(delta);
    }

    @Override
    public void completed() {
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);

        helper.setMissionBtnHide(false);
        // Releases the vertical camera lock that start() applied.
        ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        stopPointingToWall();
        super.completed();
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof GamePhaseChangedEvent) {
            // The old arrow is removed before tryStart. start() creates a new arrow and overwrites
            // the field, so skipping this would leave an orphaned arrow on the layer.
            stopPointingToWall();
            tryStart();
        } else if (eventInfo instanceof ShowUpgradePopupEvent) {
            // Ignores popups for other upgrade targets and any popup shown before the step
            // started.
            if (!started || ((ShowUpgradePopupEvent) eventInfo).getUpgradeHandler().getUpgradeTarget() != UpgradeTarget.WALL) return;

            timer.start(0.2f, new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    pointToRemove();
                }
            });
        } else if (eventInfo instanceof UpgradePopupClosedEvent) {
            // Re-running tryStart after the wall popup closes rebuilds the arrow if the wall is
            // still standing, or completes the step if it is gone.
            if (!started || ((UpgradePopupClosedEvent) eventInfo).getUpgradeTarget() != UpgradeTarget.WALL) return;

            stopPointingToRemove();
            stopPointingToWall();
            tryStart();     // Try to start this tutorial part again
        } else if (eventInfo instanceof BuildingRemovedEvent) {
            if (!started) return;

            BuildingType buildingType = ((BuildingRemovedEvent) eventInfo).getBuildingData().getBuildingType();
            // Removing any wall of either orientation completes the step, not only the targeted
            // one.
            if (buildingType == BuildingType.WALL_1x2 || buildingType == BuildingType.WALL_2x1) {
                completed();
            }
        } else if (eventInfo instanceof BuildingRemoveBtnClickedEvent) {
            if (!started) return;

            BuildingRemoveBtnClickedEvent event = (BuildingRemoveBtnClickedEvent) eventInfo;
            BuildingType buildingType = event.getBuildingData().getBuildingType();
            if (buildingType == BuildingType.WALL_1x2 || buildingType == BuildingType.WALL_2x1) {
                // The remove highlight is dropped before the forced confirmation is dispatched on
                // the game-context bus for the clicked wall.
                stopPointingToRemove();

                ForceBuildingRemoveConfirmation.dispatch(ctx.getEvents(), event.getBuildingData());
            }
        }
    }

    private void pointToRemove() {
        UpgradePopupViewController upgradePopupViewController = ctx.getSystem(HudController.class).getViewControllers().get(UpgradePopupViewController.class);
        removeButton = upgradePopupViewController.findRemoveButton();
        // If the popup has no remove button, nothing is highlighted and removeButton stays null,
        // so stopPointingToRemove does nothing.
        if (removeButton == null) return;

        helper.introducePopupActor(removeButton);
    }

    private void stopPointingToRemove() {
        if (removeButton != null) {
            helper.stopIntroducingActor(removeButton, true);
            removeButton = null;
        }
    }

    private void stopPointingToWall() {
        if (wallArrow != null) {
            helper.getEffectsAboveHud().removeActor(wallArrow);
            wallArrow = null;
        }
    }

    private void tryStart() {
        // This check runs before the phase check, so the step can complete even when the game is
        // not idle.
        if (wallAlreadyRemoved()) {
            // Completes tutorial part if a wall already removed
            completed();
            return;
        }

        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            int currentLevel = ctx.getData().getSelectedMapData().getLevel();
            // There is no started guard here, so each idle re-check calls start() again. For
            // example, with startLevel 2, an idle level 5 starts the step, and later idle phase
            // changes rebuild the arrow.
            if (currentLevel >= startLevel) {
                start();
            }
        }
    }

    /**
     * Counts the wall as removed when no building is found, or when the found building is anything
     * other than WALL_2x1.
     */
    private boolean wallAlreadyRemoved() {
        Entity wallEntity = getTargetWall();
        if (wallEntity == null) {
            // No wall at the target spot
            return true;
        }
        BuildingComponent buildingComponent = BuildingComponent.get(wallEntity);
        if (buildingComponent.getBuildingType() == BuildingType.WALL_2x1) {
            // Hasn't been removed yet
            return false;
        } else {
            // Removed state
            return true;
        }
    }

    private Entity getTargetWall() {
        BuildingController buildingController = ctx.getSystem(BuildingController.class);
        return buildingController.findBuilding(2, 8, true);
    }

    private void start() {
        // Set and lock the camera position
        WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // Y is reset and locked because the arrow's HUD position is converted only once, in
        // start(); it keeps matching the wall on screen only while the camera cannot scroll
        // vertically.
        cameraSystem.setY(0f);
        cameraSystem.setBlockY(true);

        helper.setMissionBtnHide(true);

        // Intro the target wall
        {
            Entity trgWall = getTargetWall();
            TileLayerRenderSystem renderSystem = ctx.getSystem(TileLayerRenderSystem.class);
            float tileSize = renderSystem.getTileSize();

            // Create and show an arrow on the spot
            Vector2 pos = new Vector2();
            PositionComponent.get(trgWall).get(pos);
            // Places the arrow three tile sizes above the wall's position. With a tile size of 32,
            // it moves up 96 units before conversion to HUD coordinates.
            pos.add(0f, tileSize * 3f);
            helper.gameToHudCoordinates(pos);
            wallArrow = helper.createArrow(pos.x, pos.y, 0f);
            helper.getEffectsAboveHud().addActor(wallArrow);

            // Show target wall's upgrade tip
            ((WallController.WallNode) ctx.getSystem(WallController.class).findNode(trgWall)).showUpgradeTipForce();
        }

        // The started flag is set only after the arrow and tip exist, so event handling never
        // meets a half-built state.
        started = true;
        setStarted();
    }
}
