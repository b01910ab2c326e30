/*
 * Runs the tutorial step that has the player unlock the harvester technology and then build and
 * speed up a harvester. It listens to global and local game events, and each event moves the step
 * along. First the tech button and the popup's upgrade button are highlighted. Then a marker tile
 * and an animated pointer show where to drag the harvester. After the harvester is placed, the
 * step draws attention to its speed-up. It ends when a harvester upgrade completes. The Y camera
 * lock, the hidden mission button and the forced-disabled HUD buildings persist until completed()
 * undoes them.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.MimicActor;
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
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.entities.events.BuildDeactivateEvent;
import lv.yarr.defence.screens.game.events.BuildingDragStartedEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.screens.game.events.TechnologyUnlockedPopupClosedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class HarvesterTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final String TAG = HarvesterTutorialPartHandler.class.getSimpleName();

    /**
     * Ticked from update(); it drives the 0.2 s delay between the popup being shown and its
     * upgrade button being looked up.
     */
    private final Timer timer = new Timer();
    /**
     * Tile that the build phase forces the harvester onto; the marker entity is placed at its
     * bottom-right corner.
     */
    private final GridPoint2 targetPlace = new GridPoint2(12,1);
    private final BottomHudViewController bottomHudViewController;

    private int startLevel;
    /**
     * Set only once tryStart finds the game idle; until then handle() acts on
     * GamePhaseChangedEvent alone.
     */
    private boolean isStarted;
    /**
     * Kept so the highlight on the popup's upgrade button can be removed later; null when nothing
     * is highlighted.
     */
    private Actor unlockButton;
    /**
     * Non-null exactly while the drag hint is on screen; clearPlacingNewTower uses it as the flag
     * for removing the pointer, mimic and marker together.
     */
    private SkeletonGroup pointer;
    private Entity place;
    private MimicActor harvesterMimic;

    public HarvesterTutorialPartHandler(GameContext ctx, HudController hudController, Listener listener, int startLevel) {
        // The base handler gets the top HUD, while this class keeps the bottom HUD for the
        // building bar.
        super(ctx, hudController.getTopHud(), TutorialPart.UNLOCK_AND_BUILD_HARVESTER, listener);
        this.startLevel = startLevel;
        this.bottomHudViewController = hudController.getBottomHud();
    }

    @Override
    public void init() {
        App.inst().getEvents().addHandler(this, // Global game events
                TechnologyResearchStateChangedEvent.class,
                BuildingUpgradeCompletedEvent.class
        );
        ctx.getEvents().addHandler(this, // Local game events
                ShowTechnologyPopupEvent.class,
                TechnologyPopupClosedEvent.class,
                GamePhaseChangedEvent.class,
                TechnologyUnlockedPopupClosedEvent.class,
                BuildDeactivateEvent.class
        );
        // When the selected map counts more than one harvester, tryStart is not called from here.
        if (ctx.getData().getSelectedMapData().countBuildings(BuildingType.HARVESTER, true) > 1) return;

        tryStart();
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void tryStartBuildPhase() {
        // Any research state other than LOCKED counts as unlocked enough to start building.
        if (ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER).getResearchState() != ResearchState.LOCKED) {
            startBuildPhase();
        }
    }

    private void startBuildPhase() {
        // Tops the coins up to exactly the harvester price so the player can always afford the
        // tutorial build; larger balances are left alone.
        if (ctx.getData().getSelectedMapData().getCoins() < GameMath.evalHarvesterPrice(ctx.getData())) {
            ctx.getData().getSelectedMapData().setCoins(GameMath.evalHarvesterPrice(ctx.getData()));
        }

        // Drops every local subscription, including the popup and phase events, and then
        // re-registers only the two events the build phase needs; global handlers stay registered.
        ctx.getEvents().removeHandler(this);

        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).setShowOnlyTech(null);
        // Uses the three-argument overload with the harvester's building view controller, unlike
        // the two-argument calls elsewhere that pass null.
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(
                ctx.getSystem(HudController.class).getBottomHud().getBuildingViewController(BuildingType.HARVESTER), true, false);
        ctx.getEvents().addHandler(this, BuildingDragStartedEvent.class, BuildDeactivateEvent.class);

        place = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, place, "game", "tut-building-place");
        RenderLayerComponent.get(place).setLayer(RenderLayers.TUT_BUILDING_PLACE);
        TileLayerRenderSystem tileLayerRenderSystem = ctx.getSystem(TileLayerRenderSystem.class);
        Vector2 placePos = tileLayerRenderSystem.getTileWorldPos(targetPlace.x, targetPlace.y, Align.bottomRight);
        PositionComponent.get(place).set(placePos);
        // The marker covers a two-by-two tile square.
        float placeSize = tileLayerRenderSystem.getTileSize() * 2;
        SizeComponent.get(place).set(placeSize, placeSize);
        ctx.getEngine().addEntity(place);

        Vector2 endPos = new Vector2(placePos);
        WorldGroupSystem system = ctx.getSystem(WorldGroupSystem.class);
        // Converts the world position to the effects layer's local coordinates, in two steps
        // through screen coordinates, so the hint lines up with the marker on screen.
        system.getWorldGroup().localToScreenCoordinates(endPos);
        helper.getEffectsAboveHud().screenToLocalCoordinates(endPos);

        final Actor harvesterActor = bottomHudViewController.getBuildingActor(BuildingType.HARVESTER);
        // Centre of the harvester button in stage coordinates, used as the drag start for both the
        // pointer and the mimic.
        final Vector2 endPos2 = harvesterActor.localToStageCoordinates(new Vector2(
                harvesterActor.getWidth() / 2,
                harvesterActor.getHeight() / 2
        ));

        // The pointer starts 100 units right of and above the button centre and slides onto it
        // over one second.
        pointer = helper.createPointer(endPos2.x+100, endPos2.y+100, 0);

        harvesterMimic = new MimicActor(harvesterActor);
        harvesterMimic.setPosition(endPos2.x - harvesterActor.getWidth() / 2, endPos2.y - harvesterActor.getHeight() / 2);
        helper.getEffectsAboveHud().addActor(harvesterMimic);
        helper.getEffectsAboveHud().addActor(pointer);

        // The pointer plays touch-down and then loops idle-down. After 0.2 s, both the pointer and
        // the mimic loop a 2.3 s cycle: snap back to the button, glide to the marker over 2 s,
        // then pause 0.3 s. Because both loops start 0.2 s after this run step, they stay in step.
        // The mimic's bottom edge lands at endPos.y and the pointer at endPos.y plus half the
        // button height, so the pointer sits on the mimic's centre.
        pointer.addAction(sequence(moveTo(endPos2.x, endPos2.y, 1, Interpolation.sine), run(new Runnable() {
            @Override
            public void run() {
                pointer.getAnimState().setAnimation(0, "touch-down", false);
                pointer.getAnimState().addAnimation(0, "idle-down", true,0);
                harvesterMimic.addAction(
                        sequence(
                                delay(0.2f),
                                alpha(0.5f),
                                forever(sequence(
                                        moveTo(endPos2.x-+harvesterActor.getWidth()/2, endPos2.y-harvesterActor.getHeight()/2),
                                        moveTo(endPos.x - harvesterActor.getWidth() / 2, endPos.y, 2f, Interpolation.sine),
                                        delay(0.3f)
                                )))
                );
            }
        }), delay(0.2f), forever(sequence(moveTo(endPos2.x, endPos2.y), moveTo(endPos.x, endPos.y+harvesterActor.getHeight()/2, 2f, Interpolation.sine), delay(0.3f)))));

        bottomHudViewController.introduce(BuildingType.HARVESTER);
        // The build is pinned to targetPlace until completed() clears it.
        bottomHudViewController.forceBuildPosition(BuildingType.HARVESTER, targetPlace);
    }

    /**
     * Starts the tutorial once the map has reached the start level and the game is idle.
     */
    private void tryStart() {
        if (ctx.getData().getSelectedMapData().getLevel() < startLevel) return;

        // Pins the camera to Y 0 and locks it for the whole tutorial; completed() releases the
        // lock.
        WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
        cameraSystem.setY(0f);
        cameraSystem.setBlockY(true);

        helper.setMissionBtnHide(true);

        // When the game is not idle, nothing more happens here; the next GamePhaseChangedEvent
        // calls tryStart again.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            setStarted();
            isStarted = true;

            if (ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER).getResearchState() != ResearchState.LOCKED) {
                startBuildPhase();
            } else {
                startTutorial();
                // Once the tutorial is running, later phase changes no longer call tryStart.
                ctx.getEvents().removeHandler(this, GamePhaseChangedEvent.class);
            }
        }
    }

    private void startTutorial() {
        helper.introduceTechBtn();
        // Limits the technology popup to the harvester entry and disables every building in the
        // bottom bar.
        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).setShowOnlyTech(Technology.HARVESTER);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The timer only runs while update is called, so the delayed popup callback depends on it.
        timer.update(delta);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        // Checked before the isStarted gate so that a phase change can start the tutorial in the
        // first place.
        if (eventInfo instanceof GamePhaseChangedEvent) {
            tryStart();
        }

        if (!isStarted) return;

        if (eventInfo instanceof ShowTechnologyPopupEvent) {
            // Hides the popup's close button until the unlock highlight is stopped. The delay
            // gives the popup time to build its buttons before findUpgradeButton runs.
            getTechnologyPopupViewController().setCloseVisible(false);
            timer.start(0.2f, new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    onTechPopupOpened();
                }
            });
        } else if (eventInfo instanceof TechnologyPopupClosedEvent) {
            stopIntroducingUnlockBtn();
            // Closing the popup moves on to the build phase only if the harvester is no longer
            // LOCKED; otherwise the tech-button flow stays active.
            tryStartBuildPhase();
        } else if (eventInfo instanceof BuildingUpgradeCompletedEvent) {
            BuildingUpgradeCompletedEvent event = (BuildingUpgradeCompletedEvent) eventInfo;
            if (event.getBuildingData().getBuildingType() == BuildingType.HARVESTER) {
                // A completed upgrade of any harvester ends the whole step.
                completed();
            }
        } else if (eventInfo instanceof BuildDeactivateEvent) {
            BuildingData buildingData = ((BuildDeactivateEvent) eventInfo).getBuildingData();
            if (buildingData.getBuildingType() == BuildingType.HARVESTER) {
                // A harvester build deactivation starts the speed-up phase.
                startSpeedupPhase(buildingData);
            }
        } else if (eventInfo instanceof BuildingDragStartedEvent) {
            bottomHudViewController.stopIntroducing(BuildingType.HARVESTER);
        } else if (eventInfo instanceof TechnologyResearchStateChangedEvent) {
            stopIntroducingUnlockBtn();
        } else if (eventInfo instanceof TechnologyUnlockedPopupClosedEvent) {
            // After the unlock confirmation closes, the technology popup is hidden too.
            getTechnologyPopupViewController().hide();
        }
    }

    private void stopIntroducingUnlockBtn() {
        // Safe to call repeatedly: the highlight is stopped once, but the close button is shown
        // again on every call.
        if (unlockButton != null) {
            helper.stopIntroducingActor(unlockButton, true);
            unlockButton = null;
        }
        getTechnologyPopupViewController().setCloseVisible(true);
    }

    private void onTechPopupOpened() {
        helper.stopIntroducingTechBtn();

        unlockButton = getTechnologyPopupViewController().findUpgradeButton(Technology.HARVESTER);
        // If the upgrade button is not found, only the tech-button highlight is stopped.
        if (unlockButton != null) {
            helper.introducePopupActor(unlockButton, true);
        }
    }

    @Override
    public void completed() {
        // Undoes every piece of tutorial state: the camera lock, disabled buildings, entity
        // highlight, drag hint, hidden mission button and forced position. It then unsubscribes
        // from both event buses before notifying the base class.
        ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);
        helper.stopIntroducingEntity();
        clearPlacingNewTower();

        helper.setMissionBtnHide(false);
        bottomHudViewController.clearForcedBuildPosition(BuildingType.HARVESTER);

        // The mission button is highlighted only when no other phase is running.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            helper.topHud.highlightMissionButton();
        }

        getTechnologyPopupViewController().setCloseVisible(true);

        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);

        super.completed();
    }

    private void startSpeedupPhase(BuildingData buildingData) {
        // Removes the drag hint, disables the whole building bar again and highlights the new
        // harvester with an arrow two tiles above it.
        clearPlacingNewTower();

        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);

        // Casts to HarvesterData, so the deactivated building must be a harvester, which handle()
        // checks before calling this method.
        HarvesterController.HarvesterNode node = ctx.getSystem(HarvesterController.class).findHarvester((HarvesterData) buildingData);
        helper.scheduleDeactivationTimerStop(node);
        helper.introduceEntityWithArrow(node.getEntity(), 0, 2f * helper.getTileSize());
    }

    private TechnologyPopupViewController getTechnologyPopupViewController() {
        return ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class);
    }

    private void clearPlacingNewTower() {
        // Guarded on pointer, so calling this from both the speed-up phase and completed() removes
        // the actors and the marker entity only once.
        if (pointer != null) {
            helper.getEffectsAboveHud().removeActor(pointer);
            helper.getEffectsAboveHud().removeActor(harvesterMimic);

            ctx.getEngine().removeEntity(place);
            pointer = null;
        }
    }

}
