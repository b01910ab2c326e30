/*
 * Runs one tutorial step that walks the player through placing a cannon on a fixed 2x2 spot and,
 * optionally, through a follow-up speed-up step on that new cannon. init registers for events and
 * arms a timer; each timeout calls tryStart, and each game-phase change re-arms the timer.
 * tryStart checks phase, level, cannon count, free tiles and coins, then pauses the game, locks
 * the camera's Y, restricts the bottom HUD and, 0.8 s later, shows a marker, a pointer and a ghost
 * of the cannon button. Building events then either move to the speed-up phase or end the step,
 * and completed undoes what tryStart set up, guarded by isStarted. The flags isStarted,
 * speedupStarted and completed are shared by these paths and by the delayed stage action.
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
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.events.BuildingAddedEvent;
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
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
import lv.yarr.defence.screens.game.controllers.hud.TutorialHelper;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.CannonController;
import lv.yarr.defence.screens.game.entities.events.BuildDeactivateEvent;
import lv.yarr.defence.screens.game.events.BuildingDragStartedEvent;
import lv.yarr.defence.screens.game.events.BuildingsRestrictSpeedupChangedEvent;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

/**
 * Timer.Listener lets the internal timer call onTimeUp, and EventHandler receives both app-wide
 * building events and game-context events.
 */
public class BuildCannonTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler, Timer.Listener {

    private static final String TAG = BuildCannonTutorialPartHandler.class.getSimpleName();

    private final GameContext ctx;
    private final BottomHudViewController bottomHudViewController;
    private final TutorialHelper tutorialHelper;
    private final Timer timer = new Timer();

    private final int startLevel;
    private final int towerLimit;
    /**
     * Anchor tile of the 2x2 footprint: tryStart requires tiles (x, y), (x+1, y), (x, y-1) and
     * (x+1, y-1) to be free, e.g. (5,7) checks (5,7), (6,7), (5,6) and (6,6).
     */
    private GridPoint2 targetPlace;

    private boolean isStarted = false;

    /**
     * The marker entity, pointer and ghost button exist only after the delayed stage action runs;
     * clearPlacingNewTower uses pointer != null as the sign that all three exist.
     */
    private Entity place;
    private SkeletonGroup pointer;
    private MimicActor cannonMimic;
    private boolean missionPhase;
    private boolean giveMoney;
    private boolean forceSpeedup;
    /**
     * Set by startSpeedupPhase and checked by the delayed stage action, so the marker and pointer
     * are not created once the speed-up phase has begun.
     */
    private boolean speedupStarted = false;
    private boolean completed = false;

    /**
     * missionPhase selects which game phase the step runs in and its start delay (4 s in MISSION,
     * 0.1 s in IDLE); giveMoney tops coins up to the cannon price instead of skipping;
     * forceSpeedup adds the speed-up phase after the cannon's deactivation event.
     */
    public BuildCannonTutorialPartHandler(GameContext ctx, HudController controller, Listener listener,
                                          GridPoint2 targetPlace, int towerLimit, int startLevel,
                                          boolean missionPhase, boolean giveMoney, boolean forceSpeedup) {
        super(ctx, controller.getTopHud(), TutorialPart.BUILD_CANNON, listener);
        this.ctx = ctx;
        bottomHudViewController = controller.getBottomHud();
        tutorialHelper = new TutorialHelper(controller.getTopHud());
        this.startLevel = startLevel;
        this.towerLimit = towerLimit;

        this.targetPlace = targetPlace;
        this.missionPhase = missionPhase;
        this.giveMoney = giveMoney;
        this.forceSpeedup = forceSpeedup;
    }

    public BuildCannonTutorialPartHandler(GameContext ctx, HudController component, Listener listener,
                                          GridPoint2 targetPlace, int towerLimit, int startLevel) {
        // Defaults: IDLE phase, coins are given when short, no speed-up phase.
        this(ctx, component, listener, targetPlace, towerLimit, startLevel, false, true, false);
    }

    @Override
    public void init() {
        if (ctx.getData().getSelectedMapData().getLevel() > startLevel) {
            // Skip tutorial step if level is higher
            super.completed();
            return;
        }

        // Building events come from the app-wide bus and the drag, phase and deactivation events
        // from the game context, so dispose and completed unregister from both.
        App.inst().getEvents().addHandler(this,
                BuildingAddedEvent.class,
                BuildingUpgradeCompletedEvent.class
        );
        ctx.getEvents().addHandler(this,
                BuildingDragStartedEvent.class,
                GamePhaseChangedEvent.class,
                BuildDeactivateEvent.class
        );

        // More cannons than towerLimit ends the step, e.g. towerLimit 0 with one cannon counted.
        // Handlers are already registered at this point, and completed removes them.
        if (ctx.getData().getSelectedMapData().countBuildings(BuildingType.CANNON, true) > towerLimit) {
            completed();
            return;
        }

        // The start is deferred rather than called directly; tryStart runs from onTimeUp.
        if (missionPhase) {
            timer.start(4f, this);
        } else {
            timer.start(0.1f, this);
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Building events only matter once tryStart has set up the step; before that only phase
        // changes are acted on.
        if (isStarted) {
            if (info instanceof BuildDeactivateEvent) {
                BuildingData buildingData = ((BuildDeactivateEvent) info).getBuildingData();
                if (buildingData.getBuildingType() == BuildingType.CANNON) {
                    // With forceSpeedup the step continues with the new cannon instead of ending
                    // here; it then ends on a cannon's upgrade-completed event below.
                    if (forceSpeedup) {
                        startSpeedupPhase(buildingData);
                    } else {
                        completed();
                    }
                }
            } else
            if (info instanceof BuildingUpgradeCompletedEvent) {
                if (((BuildingUpgradeCompletedEvent) info).getBuildingData().getBuildingType() == BuildingType.CANNON) {
                    completed();
                }
            } else
            if (info instanceof BuildingDragStartedEvent) {
                // Dragging has begun, so the cannon button no longer needs introducing.
                bottomHudViewController.stopIntroducing(BuildingType.CANNON);
            }
        }

        // Every phase change re-arms the timer, so a step that could not start in the wrong phase
        // gets another chance; once started or completed, tryStart returns early and the re-arm
        // has no effect.
        if (info instanceof GamePhaseChangedEvent) {
            if (missionPhase) {
                timer.start(4f, this);
            } else {
                timer.start(0.1f, this);
            }
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The timer has no other clock, so onTimeUp fires only while this handler is updated.
        timer.update(delta);
    }

    private void tryStart() {
        // Mission-phase steps run only in MISSION and the others only in IDLE; a mismatch just
        // returns and waits for the next phase change.
        if (missionPhase && ctx.getSessionData().getGamePhase() != GamePhase.MISSION) {
            return;
        }
        if (!missionPhase && ctx.getSessionData().getGamePhase() != GamePhase.IDLE) {
            return;
        }

        if (isStarted || completed) return;

        // Below startLevel the step waits instead of completing, unlike init, which completes for
        // higher levels.
        if (ctx.getData().getSelectedMapData().getLevel() < startLevel) {
            return;
        }

        // Done before the remaining checks, so the highlight is stopped even if the step then
        // completes; completed highlights it again when the phase is IDLE.
        helper.topHud.stopHighlightingMissionButton();

        // The count is checked again here because it can change after init.
        if (ctx.getData().getSelectedMapData().countBuildings(BuildingType.CANNON, true) > towerLimit) {
            completed();
            return;
        }

        if (
            ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x, targetPlace.y) == null &&
            ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x+1, targetPlace.y) == null &&
            ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x, targetPlace.y-1) == null &&
            ctx.getSystem(GameMapController.class).findBuilding(targetPlace.x+1, targetPlace.y-1) == null
        ) {
            // When coins are short, giveMoney sets the map's coins to exactly the price, e.g.
            // price 150 with 40 coins leaves 150; without giveMoney the step is dropped.
            double cost = GameMath.evalCanonPrice(ctx.getData());
            if (!ctx.getLogic().haveEnoughCoins(cost)) {
                if (giveMoney) {
                    ctx.getData().getSelectedMapData().setCoins(cost);
                } else {
                    completed();
                    return;
                }
            }
            // Both flags are set before the pause and HUD changes so that completed knows to undo
            // them.
            setStarted();
            isStarted = true;

            // The pause is held under TAG and released with the same key in completed.
            ctx.getSystem(PauseSystem.class).holdPause(TAG);
            WorldCameraSystem system = ctx.getSystem(WorldCameraSystem.class);
            system.setY(0f);
            system.setBlockY(true);

            helper.setMissionBtnHide(true);

            // Puts the bottom HUD's buildings into a forced-disabled state with the cannon's view
            // controller passed in; startSpeedupPhase and completed call it again with null.
            ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(
                    ctx.getSystem(HudController.class).getBottomHud().getBuildingViewController(BuildingType.CANNON), true, false);
            helper.topHud.getTutorialHelper().stopIntroducingFightBtn();

            // The marker and animations appear after 0.8 s; the check at run time skips them if
            // the step finished or moved to speed-up meanwhile, so clearPlacingNewTower never
            // misses objects created after it ran.
            ctx.getSystem(HudStageSystem.class).getStage().addAction(Actions.delay(0.8f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!speedupStarted && isStarted && !completed) {
                        place = ctx.getEngine().createEntity();
                        DrawableUtils.initRegion(ctx, place, "game", "tut-building-place");
                        RenderLayerComponent.get(place).setLayer(RenderLayers.TUT_BUILDING_PLACE);

                        TileLayerRenderSystem tileLayerSystem = ctx.getSystem(TileLayerRenderSystem.class);
                        // The marker is anchored at the bottom-right corner of the target tile and
                        // sized two tiles square.
                        Vector2 worldPos = tileLayerSystem.getTileWorldPos(targetPlace.x, targetPlace.y, Align.bottomRight);
                        PositionComponent.get(place).set(worldPos);
                        float tileSize = tileLayerSystem.getTileSize();
                        SizeComponent.get(place).set(tileSize * 2, tileSize * 2);
                        ctx.getEngine().addEntity(place);

                        // The world position is converted to screen and then into the effects
                        // group's coordinates, so the pointer and ghost can move toward it within
                        // that group.
                        Vector2 placeScreenPos = new Vector2(worldPos);
                        ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(placeScreenPos);
                        tutorialHelper.getEffectsAboveHud().screenToLocalCoordinates(placeScreenPos);

                        final Actor cannonActor = bottomHudViewController.getBuildingActor(BuildingType.CANNON);
                        Vector2 pos = cannonActor.localToStageCoordinates(new Vector2(cannonActor.getWidth() / 2f, cannonActor.getHeight() / 2f));
                        // The pointer starts 100 units up and right of the cannon button's centre
                        // and slides onto it in 1 s; e.g. centre (300, 80) gives a start of (400,
                        // 180).
                        pointer = tutorialHelper.createPointer(pos.x+100, pos.y+100, 0);

                        // The ghost copies the cannon button and is placed with its bottom-left
                        // corner on the button's.
                        cannonMimic = new MimicActor(cannonActor);
                        cannonMimic.setPosition(pos.x - cannonActor.getWidth() / 2f, pos.y - cannonActor.getHeight() / 2f);
                        tutorialHelper.getEffectsAboveHud().addActor(cannonMimic);
                        tutorialHelper.getEffectsAboveHud().addActor(pointer);

                        pointer.addAction(Actions.sequence(
                                Actions.moveTo(pos.x, pos.y, 1f, Interpolation.sine),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        pointer.getAnimState().setAnimation(0, "touch-down", false);
                                        pointer.getAnimState().addAnimation(0, "idle-down", true, 0);

                                        // After the tap animation the ghost fades to half alpha
                                        // and loops: jump back to the button, glide to the marker
                                        // in 2 s, pause 0.3 s. The pointer loop below uses the
                                        // same timing and ends half a button height higher, so it
                                        // rests on the ghost's centre.
                                        cannonMimic.addAction(Actions.sequence(
                                                Actions.delay(0.2f),
                                                Actions.alpha(0.5f),
                                                Actions.forever(Actions.sequence(
                                                        Actions.moveTo(pos.x - cannonActor.getWidth() / 2f, pos.y - cannonActor.getHeight() / 2f),
                                                        Actions.moveTo(placeScreenPos.x - cannonActor.getWidth() / 2f, placeScreenPos.y, 2f, Interpolation.sine),
                                                        Actions.delay(0.3f)
                                                ))
                                        ));
                                    }
                                }),
                                Actions.delay(0.2f),
                                Actions.forever(Actions.sequence(
                                        Actions.moveTo(pos.x, pos.y),
                                        Actions.moveTo(placeScreenPos.x, placeScreenPos.y+cannonActor.getHeight()/2f, 2f, Interpolation.sine),
                                        Actions.delay(0.3f)
                                ))
                        ));
                    }
                }
            })));

            bottomHudViewController.introduce(BuildingType.CANNON);
            // Restrict building the cannon to the target place
            bottomHudViewController.forceBuildPosition(BuildingType.CANNON, targetPlace);
        } else {
            // An occupied footprint ends the step instead of waiting for it to clear.
            Gdx.app.log(getClass().getSimpleName(), "Target place occupied - skipping " + targetPlace.x + " " + targetPlace.y);
            completed();
        }
    }

    @Override
    public void onTimeUp() {
        tryStart();
    }

    protected void startSpeedupPhase(BuildingData data) {
        speedupStarted = true;
        // Removes the placement visuals; if the delayed action never ran, pointer is null and
        // nothing is removed.
        clearPlacingNewTower();

        // The forced-disabled state is applied again with no building singled out; isStarted stays
        // true, so the step keeps listening for the upgrade event.
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true, false);

        // handle calls this only for buildings of type CANNON, whose data is cast to CannonData to
        // find the node whose entity gets the arrow.
        CannonController.CannonNode node = ctx.getSystem(CannonController.class).findCannon((CannonData) data);
        helper.scheduleDeactivationTimerStop(node);
        helper.introduceEntityWithArrow(node.getEntity(), 0, helper.getTileSize() * 2);

        // Restrict speedup for the new cannon
        BuildingsRestrictSpeedupChangedEvent.dispatch(ctx.getEvents(), data, true);
    }

    @Override
    protected void completed() {
        // Set first so that the delayed stage action and any later tryStart do nothing.
        completed = true;
        clearPlacingNewTower();
        // Pause, camera lock, mission-button hiding, forced build position and speed-up
        // restriction were applied only after tryStart passed its checks, so they are undone only
        // then.
        if (isStarted) {
            ctx.getSystem(PauseSystem.class).releasePause(TAG);
            helper.stopIntroducingEntity();
            helper.setMissionBtnHide(false);
            ctx.getSystem(WorldCameraSystem.class).setBlockY(false);

            bottomHudViewController.clearForcedBuildPosition(BuildingType.CANNON);

            // Lift the speedup restriction
            BuildingsRestrictSpeedupChangedEvent.dispatch(ctx.getEvents(), false);
        }
        // Runs whether or not the step started, lifting the forced-disabled state on the
        // buildings.
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            helper.topHud.highlightMissionButton();
        }
        // Unregistering here as well as in dispose stops later events from reaching a finished
        // step.
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
        super.completed();
    }

    /**
     * pointer serves as the flag for all three objects; cannonMimic and place are not nulled, but
     * the next call sees pointer as null and skips.
     */
    private void clearPlacingNewTower() {
        if (pointer != null) {
            tutorialHelper.getEffectsAboveHud().removeActor(pointer);
            tutorialHelper.getEffectsAboveHud().removeActor(cannonMimic);
            ctx.getEngine().removeEntity(place);
            pointer = null;
        }
    }
}
