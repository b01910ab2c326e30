/*
 * Runs the tutorial step that guides the player to build a harvester on a fixed 2x2 tile area, and
 * optionally to speed it up with premium currency. init skips the step when the map level is past
 * startLevel or the harvester technology is not unlocked; otherwise it subscribes to app-wide and
 * game-context events and tries to start. Starting waits for the IDLE phase. It then pins the
 * camera, hides the mission button and tops up coins if allowed. It marks the target area and,
 * after a delay, animates a pointer and a half-transparent copy of the harvester button moving
 * toward it. Later events end the step or switch to the speedup phase, and completed undoes the
 * camera, HUD and marker changes and unsubscribes.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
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
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.BuildingAddedEvent;
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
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
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.entities.events.BuildDeactivateEvent;
import lv.yarr.defence.screens.game.events.BuildingDragStartedEvent;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class HarvesterBuildTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final String TAG = HarvesterBuildTutorialPartHandler.class.getSimpleName();

    private final Timer timer = new Timer();

    /**
     * Created only inside the delayed action of startBuildPhase, so it stays null until that runs
     * and again after clearPlacingNewTower.
     */
    private SkeletonGroup pointer;
    private MimicActor harvesterMimic;

    /**
     * Set by tryStart; gates every event except phase changes, and tells completed whether there
     * is setup to undo.
     */
    private boolean isStarted = false;
    /**
     * Set when a harvester BuildDeactivateEvent arrives; afterwards the delayed pointer animation
     * no longer starts and coin changes no longer end the step.
     */
    private boolean isBuild = false;

    private final BottomHudViewController bottomHudViewController;
    /**
     * init skips the step when the level is above this, and tryStart waits while it is below, so
     * the step only runs at exactly this level; with startLevel 2, level 3 is skipped, level 1
     * waits and level 2 starts.
     */
    private final int startLevel;

    /**
     * The harvester area covers cells x and x+1 in columns and y and y-1 in rows, as checked in
     * startBuildPhase.
     */
    private GridPoint2 targetPlace;
    private boolean giveMoney;
    private boolean forceSpeedup;
    /**
     * Marker entity drawn over the target area; null when absent so clearPlacingNewTower can run
     * more than once.
     */
    private Entity place;

    public HarvesterBuildTutorialPartHandler(GameContext ctx, HudController hudController, Listener listener, GridPoint2 targetPlace, int startLevel, boolean giveMoney, boolean forceSpeedup) {
        // The base class gets the top HUD; the bottom HUD is kept here for the harvester button.
        super(ctx, hudController.getTopHud(), TutorialPart.UNLOCK_AND_BUILD_HARVESTER, listener);
        bottomHudViewController = hudController.getBottomHud();
        this.startLevel = startLevel;
        this.targetPlace = targetPlace;
        this.giveMoney = giveMoney;
        this.forceSpeedup = forceSpeedup;
    }

    @Override
    public void init() {
        if (ctx.getData().getSelectedMapData().getLevel() > startLevel){
            super.completed();
            return;
        }
        // Any research state other than UNLOCKED ends the step at once.
        if (ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER).getResearchState() != ResearchState.UNLOCKED) {
            super.completed();
            return;
        }

        // Data events come from the app-wide bus and game events from the context bus; both
        // subscriptions are dropped in completed and dispose.
        App.inst().getEvents().addHandler(this, BuildingAddedEvent.class, BuildingUpgradeCompletedEvent.class, CoinsAmountChangedEvent.class);
        ctx.getEvents().addHandler(this, BuildingDragStartedEvent.class, GamePhaseChangedEvent.class, BuildDeactivateEvent.class);

        tryStart();
    }

    @Override
    public void handle(EventInfo eInfo, EventParams eParams) {
        // Before the step starts, only phase changes matter, so a stray build or coin event cannot
        // complete it early.
        if (isStarted) {
            if (eInfo instanceof BuildDeactivateEvent) {
                BuildDeactivateEvent event = (BuildDeactivateEvent) eInfo;
                BuildingData data = event.getBuildingData();
                if (data.getBuildingType() == BuildingType.HARVESTER) {
                    isBuild = true;
                    // With forceSpeedup the step continues to the speedup phase and ends later on
                    // the harvester's BuildingUpgradeCompletedEvent.
                    if (forceSpeedup) {
                        startSpeedupPhase(data);
                    } else {
                        completed();
                    }
                }

            } else if (eInfo instanceof BuildingUpgradeCompletedEvent) {
                BuildingUpgradeCompletedEvent event = (BuildingUpgradeCompletedEvent) eInfo;
                final BuildingData buildingData = event.getBuildingData();

                if (buildingData.getBuildingType() == BuildingType.HARVESTER) {
                    completed();
                }
            } else if (eInfo instanceof BuildingDragStartedEvent) {
                // Once the player starts dragging a building, the button introduction is no longer
                // needed.
                bottomHudViewController.stopIntroducing(BuildingType.HARVESTER);
            } else if (eInfo instanceof CoinsAmountChangedEvent) {
                if (!isBuild && !canAfford()) {
                    // The harvester is no longer affordable, so the tutorial can't continue
                    completed();
                }
            }
        } // isStarted

        // Checked outside the isStarted block so a step still waiting for the IDLE phase gets
        // another chance to start.
        if (eInfo instanceof GamePhaseChangedEvent) {
            tryStart();
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void tryStart() {
        // Returning here leaves the step waiting; the next GamePhaseChangedEvent calls this again.
        if (ctx.getSessionData().getGamePhase() != GamePhase.IDLE) return;
        if (ctx.getData().getSelectedMapData().getLevel() < startLevel) return;

        WorldCameraSystem worldCameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // Camera Y is fixed at 0 and blocked until completed unblocks it.
        worldCameraSystem.setY(0f);
        worldCameraSystem.setBlockY(true);

        helper.setMissionBtnHide(true);

        isStarted = true;
        setStarted();

        startBuildPhase();
    }

    private boolean canAfford() {
        // Equal amounts count as affordable: with a price of 50, 50 coins pass.
        return ctx.getData().getSelectedMapData().getCoins() >= GameMath.evalHarvesterPrice(ctx.getData());
    }

    private void startBuildPhase() {
        if (!canAfford()) {
            if (giveMoney) {
                // Coins are set to exactly the price, not added: with 30 coins and a price of 50,
                // the player ends up with 50.
                ctx.getData().getSelectedMapData().setCoins(GameMath.evalHarvesterPrice(ctx.getData()));
            } else {
                completed();
                return;
            }
        }

        // All four cells of the 2x2 area must be free; one existing building ends the step rather
        // than pointing at a blocked spot.
        if (ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x, targetPlace.y) != null ||
                ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x + 1, targetPlace.y) != null ||
                ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x, targetPlace.y - 1) != null ||
                ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x + 1, targetPlace.y - 1) != null) {
            Gdx.app.log(getClass().getSimpleName(), "Target place occupied - skipping "+targetPlace.x+" "+targetPlace.y);
            completed();
            return;
        }

        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).setShowOnlyTech(null);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(ctx.getSystem(HudController.class).getBottomHud().getBuildingViewController(BuildingType.HARVESTER), true, false);

        // The marker is two tiles square and positioned at the bottom-right point of tile
        // targetPlace, so it spans the same 2x2 area; clearPlacingNewTower removes it.
        place = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, place, "game", "tut-building-place");
        RenderLayerComponent.get(place).setLayer(RenderLayers.TUT_BUILDING_PLACE);

        TileLayerRenderSystem tileLayerRenderSystem = ctx.getSystem(TileLayerRenderSystem.class);
        final Vector2 targetPos = tileLayerRenderSystem.getTileWorldPos(targetPlace.x, targetPlace.y, Align.bottomRight);
        PositionComponent.get(place).set(targetPos);
        float targetTileSize = tileLayerRenderSystem.getTileSize();
        SizeComponent.get(place).set(targetTileSize * 2f, targetTileSize * 2f);

        ctx.getEngine().addEntity(place);

        // The world position goes through screen coordinates into the effects layer's local space
        // so HUD actors can animate toward the target.
        final Vector2 targetHudPos = new Vector2(targetPos);
        ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(targetHudPos);
        helper.getEffectsAboveHud().screenToLocalCoordinates(targetHudPos);

        ctx.getSystem(HudStageSystem.class).getStage().addAction(Actions.delay(0.8f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // The step may have been built or completed during the 0.8 second delay, in which
                // case no pointer is created.
                if (isBuild || place == null) return;

                final Actor buildingActor = bottomHudViewController.getBuildingActor(BuildingType.HARVESTER);
                final Vector2 buildingPos = buildingActor.localToStageCoordinates(new Vector2(buildingActor.getWidth()/2f, buildingActor.getHeight()/2f));
                // The pointer starts 100 units up and right of the button centre, then slides onto
                // it over one second before the touch animation.
                pointer = helper.createPointer(buildingPos.x + 100f, buildingPos.y + 100f, 0f);

                harvesterMimic = new MimicActor(buildingActor);
                // The mimic is placed by its bottom-left corner, so half the button size is
                // subtracted; the pointer targets the centre directly.
                harvesterMimic.setPosition(buildingPos.x - buildingActor.getWidth()/2f, buildingPos.y - buildingActor.getHeight()/2f);

                helper.getEffectsAboveHud().addActor(harvesterMimic);
                helper.getEffectsAboveHud().addActor(pointer);

                pointer.addAction(Actions.sequence(
                        Actions.moveTo(buildingPos.x, buildingPos.y, 1f, Interpolation.sine),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                pointer.getAnimState().setAnimation(0, "touch-down", false);
                                pointer.getAnimState().addAnimation(0, "idle-down", true, 0f);

                                // After 0.2 seconds the mimic turns half transparent and loops
                                // from the button to the target over two seconds with a 0.3 second
                                // pause, in step with the pointer loop below.
                                harvesterMimic.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.5f),
                                        Actions.forever(Actions.sequence(
                                                Actions.moveTo(buildingPos.x - buildingActor.getWidth()/2f, buildingPos.y - buildingActor.getHeight()/2f),
                                                Actions.moveTo(targetHudPos.x - buildingActor.getWidth()/2f, targetHudPos.y, 2f, Interpolation.sine),
                                                Actions.delay(0.3f)))));
                            }
                        }),
                        Actions.delay(0.2f),
                        Actions.forever(Actions.sequence(
                                Actions.moveTo(buildingPos.x, buildingPos.y),
                                Actions.moveTo(targetHudPos.x, targetHudPos.y + buildingActor.getHeight() / 2f, 2f, Interpolation.sine),
                                Actions.delay(0.3f)))
                ));
            }
        })));

        bottomHudViewController.introduce(BuildingType.HARVESTER);
        // The forced position is cleared again in completed.
        bottomHudViewController.forceBuildPosition(BuildingType.HARVESTER, targetPlace);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // timer is advanced here so anything scheduled on it keeps time with the game loop.
        timer.update(delta);
    }

    private void startSpeedupPhase(BuildingData data) {
        // The harvester now exists, so the marker, pointer and mimic are removed.
        clearPlacingNewTower();

        HarvesterController harvesterSystem = ctx.getSystem(HarvesterController.class);
        // The cast holds because handle only calls this for HARVESTER building data.
        HarvesterController.HarvesterNode node = harvesterSystem.findHarvester((HarvesterData) data);

        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);

        // Without enough premium currency for the speedup button the step ends instead of pointing
        // at an unusable button.
        if (ctx.getData().getPremiumCurrencyAmount() < node.getPremiumSpeedupBtnController().getPrice()) {
            completed();
            return;
        }

        helper.scheduleDeactivationTimerStop(node);
        // The arrow is offset by 0 and by two tile sizes from the new harvester entity.
        helper.introduceEntityWithArrow(node.getEntity(), 0f, helper.getTileSize() * 2f);
    }

    @Override
    public void completed() {
        // Setup is only undone if tryStart applied it; a step skipped in init goes straight to
        // unsubscribing.
        if (isStarted) {
            WorldCameraSystem worldCameraSystem = ctx.getSystem(WorldCameraSystem.class);
            worldCameraSystem.setBlockY(false);
            ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);
            helper.stopIntroducingEntity();
            clearPlacingNewTower();
            helper.setMissionBtnHide(false);

            bottomHudViewController.clearForcedBuildPosition(BuildingType.HARVESTER);
            // The mission button is only highlighted when the game is idle.
            if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
                helper.topHud.highlightMissionButton();
            }
        }
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
        super.completed();
    }

    private void clearPlacingNewTower() {
        // The marker and the pointer are cleared separately, since the pointer exists only after
        // the delayed action has run; nulling them makes repeated calls do nothing.
        if (place != null) {
            ctx.getEngine().removeEntity(place);
            place = null;
        }
        if (pointer != null) {
            helper.getEffectsAboveHud().removeActor(pointer);
            // The mimic is created together with the pointer, so the pointer check also covers it.
            helper.getEffectsAboveHud().removeActor(harvesterMimic);
            pointer = null;
        }
    }
}
