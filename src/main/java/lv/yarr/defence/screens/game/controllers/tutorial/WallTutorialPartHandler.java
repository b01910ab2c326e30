/*
 * Runs a tutorial step that first walks the player through unlocking the wall technology in the
 * technology popup and then through dragging a 2x1 wall onto a fixed map spot. init subscribes to
 * events on both the application bus and the game context bus and tries to start. The step starts
 * only when the game is idle and the map level has reached the configured level. Event handling
 * then moves it from the popup stage to the build stage once the wall technology is no longer
 * locked. Placing any wall ends it through completed, which undoes the HUD and camera restrictions
 * and unsubscribes from both buses.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.MimicActor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.BuildingAddedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.BuildingDragStartedEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.screens.game.events.TechnologyUnlockedPopupClosedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

/**
 * Listens on two buses: research and building events come from the application bus, while popup,
 * phase and drag events come from the game context bus, which is cleared and re-filled during the
 * step.
 */
public class WallTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final String TAG = WallTutorialPartHandler.class.getSimpleName();

    /**
     * Drives the delayed unlock-button highlight; it only advances while update is called.
     */
    private final Timer timer = new Timer();

    private final int startLevel;

    /**
     * Left tile of the 2x1 target area; the tile at x + 1 on the same row must also be free.
     */
    private final GridPoint2 targetPos = new GridPoint2(8, 9);

    /**
     * Kept separately from the base class start state so that handle can ignore every event except
     * phase changes until tryStart succeeds.
     */
    private boolean isStarted;
    private final BottomHudViewController bottomHudViewController;
    private SkeletonGroup pointer;
    private MimicActor wallMimic;

    private Entity place;
    private Actor unlockButton;

    public WallTutorialPartHandler(GameContext ctx, HudController hudController, Listener listener, int levelToStart) {
        super(ctx, hudController.getTopHud(), TutorialPart.WALL_TECH_AND_BUILD, listener);
        this.bottomHudViewController = hudController.getBottomHud();
        this.startLevel = levelToStart;
    }

    @Override
    public void init() {
        App.inst().getEvents().addHandler(this,
                TechnologyResearchStateChangedEvent.class,
                BuildingAddedEvent.class
        );
        ctx.getEvents().addHandler(this,
                ShowTechnologyPopupEvent.class,
                TechnologyPopupClosedEvent.class,
                GamePhaseChangedEvent.class,
                TechnologyUnlockedPopupClosedEvent.class
        );
        tryStart();
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void tryStartBuildPhase() {
        // Called when the technology popup closes, so closing it without unlocking the wall leaves
        // the step in the popup stage.
        if (isStarted && ctx.getData().getTechnologiesData().getTechnologyData(Technology.WALL).getResearchState() != ResearchState.LOCKED) {
            startBuildPhase();
        }
    }

    private void startBuildPhase() {
        // Enough money!
        double wallPrice = GameMath.evalWallPrice(ctx.getData());
        // Tops the coins up to exactly one wall's price; a larger balance is never lowered.
        if (ctx.getData().getSelectedMapData().getCoins() < wallPrice) {
            ctx.getData().getSelectedMapData().setCoins(wallPrice);
        }

        // Finding free space
        Entity building = ctx.getSystem(GameMapController.class).findBuilding(targetPos.x, targetPos.y);
        Entity building2 = ctx.getSystem(GameMapController.class).findBuilding(targetPos.x + 1, targetPos.y);
        // If either of the two target tiles is occupied, the step is finished at once, before any
        // pointer, mimic or marker entity is created.
        if (building != null || building2 != null) {
            // If there's no space, skip the stage.
            completed();
            return;
        }
        
        // Drops all game context subscriptions, so popup and phase events are ignored from here
        // on. Application bus events stay active, and BuildingAddedEvent still ends the step. The
        // drag handler is re-added only after this removal, otherwise it would be removed as well.
        ctx.getEvents().removeHandler(this);
        
        // Lifts the popup's single-technology restriction set in startTutorial.
        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).setAvailableOnlyTech(null);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(ctx.getSystem(HudController.class).getBottomHud().getBuildingViewController(BuildingType.WALL_2x1), true, false);

        ctx.getEvents().addHandler(this, BuildingDragStartedEvent.class);

        // Marker entity showing the 2x1 drop area: one tile high and two tiles wide, anchored on
        // the target tile's corner position.
        place = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, place, "game", "tut-building-place-2x1");
        RenderLayerComponent.get(place).setLayer(RenderLayers.TUT_BUILDING_PLACE);
        TileLayerRenderSystem tileLayerRenderSystem = ctx.getSystem(TileLayerRenderSystem.class);
        Vector2 localPos = tileLayerRenderSystem.getTileWorldPos(targetPos.x, targetPos.y, Align.bottomRight);
        PositionComponent.get(place).set(localPos);
        float tileSize = tileLayerRenderSystem.getTileSize();
        SizeComponent.get(place).set(tileSize * 2, tileSize * 1);
        ctx.getEngine().addEntity(place);

        // Converts the marker's world position to screen coordinates and then into the effects
        // layer's local space, so HUD actors can be animated toward it.
        final Vector2 hudPos = new Vector2(localPos);
        ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(hudPos);
        helper.getEffectsAboveHud().screenToLocalCoordinates(hudPos);

        final Actor wallActor = bottomHudViewController.getBuildingActor(BuildingType.WALL_2x1);
        // Centre of the wall button in stage coordinates; this is the start of every drag
        // animation loop.
        final Vector2 buildingStart = wallActor.localToStageCoordinates(new Vector2(wallActor.getWidth() / 2, wallActor.getHeight() / 2));

        // The pointer appears 100 units up and to the right of the button centre, then slides onto
        // it in 1 second.
        pointer = helper.createPointer(buildingStart.x + 100, buildingStart.y + 100, 0);
        wallMimic = new MimicActor(wallActor);
        wallMimic.setPosition(buildingStart.x - wallActor.getWidth() / 2, buildingStart.y - wallActor.getHeight() / 2);
        helper.getEffectsAboveHud().addActor(wallMimic);
        helper.getEffectsAboveHud().addActor(pointer);

        // Animate pointer to the wall button and to the target pos
        pointer.addAction(Actions.sequence(
                Actions.moveTo(buildingStart.x, buildingStart.y, 1f, Interpolation.sine),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pointer.getAnimState().setAnimation(0, "touch-down", false);
                        pointer.getAnimState().addAnimation(0, "idle-down", true, 0);
                        // The half-transparent copy of the button starts 0.2 s after the touch
                        // animation, the same delay the pointer waits before its own loop. Both
                        // loops last 2 s of movement plus 0.3 s pause, so the copy and the pointer
                        // move in step.
                        wallMimic.addAction(Actions.sequence(
                                Actions.delay(.2f),
                                Actions.alpha(.5f),
                                Actions.forever(Actions.sequence(
                                        Actions.moveTo(buildingStart.x - wallActor.getWidth() / 2, buildingStart.y - wallActor.getHeight() / 2),
                                        Actions.moveTo(hudPos.x - wallActor.getWidth() / 2, hudPos.y, 2f, Interpolation.sine),
                                        Actions.delay(.3f))
                                )
                        ));
                    }
                }),
                Actions.delay(.2f),
                Actions.forever(
                        Actions.sequence(
                                Actions.moveTo(buildingStart.x, buildingStart.y),
                                Actions.moveTo(hudPos.x, hudPos.y + wallActor.getHeight() / 2, 2f, Interpolation.sine),
                                Actions.delay(.3f)
                        )
                ))
        );

        bottomHudViewController.introduce(BuildingType.WALL_2x1);
        bottomHudViewController.forceBuildPosition(BuildingType.WALL_2x1, targetPos);
    }

    private void tryStart() {
        // Both conditions must hold. A phase change that arrives later re-runs this check through
        // handle.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE
                && ctx.getData().getSelectedMapData().getLevel() >= startLevel) {
            WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
            // The camera is pinned at y = 0 so the target area and the HUD stay in view. completed
            // releases the lock.
            cameraSystem.setY(0);
            cameraSystem.setBlockY(true);
            helper.setMissionBtnHide(true);

            isStarted = true;
            setStarted();

            // If the wall is already researched, the popup stage is skipped.
            if (ctx.getData().getTechnologiesData().getTechnologyData(Technology.WALL).getResearchState() != ResearchState.LOCKED) {
                startBuildPhase();
            } else {
                startTutorial();
                // Stops phase changes from re-running tryStart once the popup stage is under way.
                ctx.getEvents().removeHandler(this, GamePhaseChangedEvent.class);
            }
        }
    }

    private void startTutorial() {
        helper.introduceTechBtn();
        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).setAvailableOnlyTech(Technology.WALL);
        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).preventScrollY();
        // Disables all bottom HUD buildings while the player has to use the technology popup;
        // completed re-enables them.
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        timer.update(deltaTime);
    }

    @Override
    public void completed() {
        // Reverses each restriction set by tryStart, startTutorial and startBuildPhase, whichever
        // of them actually ran.
        ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);

        // pointer is only set by startBuildPhase after the mimic and the marker entity exist, so a
        // non-null pointer means all three need removing.
        if (pointer != null) {
            helper.getEffectsAboveHud().removeActor(pointer);
            helper.getEffectsAboveHud().removeActor(wallMimic);
            ctx.getEngine().removeEntity(place);
        }

        helper.setMissionBtnHide(false);
        bottomHudViewController.clearForcedBuildPosition(BuildingType.WALL_2x1);

        // The mission button is only highlighted when the game is idle.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            helper.topHud.highlightMissionButton();
        }
        getTechnologyPopupViewController().setCloseVisible(true);
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
        super.completed();
    }

    @Override
    public void handle(EventInfo event, EventParams eventParams) {
        // Phase changes are checked before the started guard because they are what can start the
        // step.
        if (event instanceof GamePhaseChangedEvent) {
            tryStart();
        }
        if (!isStarted) return;

        if (event instanceof ShowTechnologyPopupEvent) {
            getTechnologyPopupViewController().setCloseVisible(false);
            // Introduce the unlock button after a short delay
            timer.start(0.2f, new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    onTechPopupOpened();
                }
            });

        } else if (event instanceof TechnologyPopupClosedEvent) {
            stopIntroducingUnlockBtn();
            // Closing the popup removes the highlight and moves on to the build stage if the wall
            // has been unlocked by now.
            tryStartBuildPhase();

        } else if (event instanceof BuildingAddedEvent) {
            BuildingType buildingType = ((BuildingAddedEvent) event).getBuildingData().getBuildingType();
            // Either wall orientation counts, even though the guidance only shows the 2x1 one.
            if (buildingType == BuildingType.WALL_1x2 || buildingType == BuildingType.WALL_2x1) {
                completed();
            }

        } else if (event instanceof BuildingDragStartedEvent) {
            bottomHudViewController.stopIntroducing(BuildingType.WALL_2x1);

        } else if (event instanceof TechnologyResearchStateChangedEvent) {
            stopIntroducingUnlockBtn();

        } else if (event instanceof TechnologyUnlockedPopupClosedEvent) {
            // After the unlocked notice is dismissed, the technology popup is closed too, which
            // leads to the build stage through TechnologyPopupClosedEvent.
            getTechnologyPopupViewController().hide();
        }
    }

    private void stopIntroducingUnlockBtn() {
        // The close button is restored even when no unlock button was found.
        getTechnologyPopupViewController().setCloseVisible(true);
        if (unlockButton != null) {
            helper.stopIntroducingActor(unlockButton, true);
            unlockButton = null;
        }
    }

    private void onTechPopupOpened() {
        helper.stopIntroducingTechBtn();
        // May return null, in which case nothing is highlighted, but the coin top-up below still
        // happens.
        unlockButton = getTechnologyPopupViewController().findUpgradeButton(Technology.WALL);
        if (unlockButton != null) {
            helper.introducePopupActor(unlockButton, true);
        }

        // Raises the coins to 50 only when the balance is below that; higher balances are left
        // alone.
        if (ctx.getData().getSelectedMapData().getCoins() < 50) {
            ctx.getData().getSelectedMapData().setCoins(50);
        }
    }

    private TechnologyPopupViewController getTechnologyPopupViewController() {
        return ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class);
    }
}
