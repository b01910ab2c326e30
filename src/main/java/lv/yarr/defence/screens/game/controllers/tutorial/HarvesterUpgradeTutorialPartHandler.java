/*
 * Runs a tutorial step that leads the player to buy the production upgrade on one harvester, then
 * optionally to speed that upgrade up with premium currency. init checks for an eligible harvester
 * and completes at once if there is none; otherwise it subscribes to app-wide data events and
 * screen events and calls tryStart, which starts only at or above startLevel in the idle phase.
 * Starting locks the HUD and scrolls the camera to the harvester, and run, as the scroll callback,
 * places an arrow above it. handle then highlights the upgrade button while that harvester's popup
 * is open and reacts to the purchase through short timer delays. completedInternal undoes the HUD
 * changes and unsubscribes, and update must tick the timer for any delayed step to fire.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.BuildingDataChangedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.UpgradePopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.UpgradePopupClosedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class HarvesterUpgradeTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler, Runnable {
    private static final String TAG = HarvesterUpgradeTutorialPartHandler.class.getSimpleName();

    private final BottomHudViewController bottomHudViewController;
    private Actor harvesterArrow;
    private Actor upgradeBuildingButton;

    /**
     * Ticked only from update, so the delayed upgrade check and the button highlight run on the
     * game loop.
     */
    private final Timer timer = new Timer();

    /**
     * Set in startTutorial and cleared in completedInternal; until it is set, handle reacts only
     * to game phase changes.
     */
    private boolean isStarted = false;
    /**
     * Makes the reaction to the harvester's data change run once, and stops later coin changes
     * from re-checking eligibility after the purchase.
     */
    private boolean isUpgraded = false;

    private HarvesterData harvesterData;
    private final int startLevel;
    /**
     * Next production upgrade price of the chosen harvester, written as a side effect of
     * findApplicableHarvesterAndSetPrice and used by pointToUpgrade to top up coins.
     */
    private double price;

    /**
     * Only when this is true, and premium currency covers the speedup, is the speedup phase
     * entered after the purchase.
     */
    private boolean forceSpeedup;

    public HarvesterUpgradeTutorialPartHandler(GameContext ctx, HudController hudController, TutorialPartHandler.Listener listener,
                                               int startLevel, boolean forceSpeedup) {
        // The top HUD goes to the base class to build the helper; the bottom HUD is kept to lock
        // its building buttons.
        super(ctx, hudController.getTopHud(), TutorialPart.HARVESTER_TECH_UPGRADE, listener);

        this.startLevel = startLevel;
        this.forceSpeedup = forceSpeedup;

        bottomHudViewController = hudController.getBottomHud();
    }

    @Override
    public void init() {
        // This lookup only decides whether to subscribe at all; the field is assigned later by
        // tryStart, which repeats the search.
        HarvesterData harvesterData = findApplicableHarvesterAndSetPrice();
        if (harvesterData == null) {
            completed();
            return;
        }

        // Data events arrive on the App-level bus and screen events on the ctx bus, so both
        // dispose and completedInternal unsubscribe from both.
        App.inst().getEvents().addHandler(this, BuildingDataChangedEvent.class, CoinsAmountChangedEvent.class,
                BuildingUpgradeCompletedEvent.class);
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, ShowUpgradePopupEvent.class, UpgradePopupClosedEvent.class);

        tryStart();
    }

    /**
     * Returns the first harvester on the selected map whose production level is 0 and whose node
     * exists and is neither deactivated nor under construction. It returns null if production
     * research is not UNLOCKED, if none qualifies, or if the next price exceeds the coins; for
     * example, a price of 150 with 100 coins gives null, though price is still updated.
     */
    private HarvesterData findApplicableHarvesterAndSetPrice(){
        if (ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER)
                .getUpgradeData(HarvesterUpgradeType.PRODUCTION).getResearchState() != ResearchState.UNLOCKED) {
            return null;
        }

        MapData mapData = ctx.getData().getSelectedMapData();
        if (mapData.countBuildings(BuildingType.HARVESTER, true) == 0) return null;

        HarvesterData harvesterData = null;
        for (BuildingData buildingData : mapData.getBuildings()) {
            if (buildingData.getBuildingType() != BuildingType.HARVESTER) continue;

            if (((HarvesterData)buildingData).getProductionUpgradeLvl() == 0) {
                HarvesterController.HarvesterNode node = ctx.getSystem(HarvesterController.class).findHarvester((HarvesterData)buildingData);
                if (node != null && !node.getBuildingComponent().isDeactivatedOrBuildingInProcess()) {
                    harvesterData = (HarvesterData)buildingData;
                    break;
                }
            }
        }

        if (harvesterData == null) {
            return null;
        } else {
            // The loop already found a node for this same data, so the node is taken to be present
            // here.
            HarvesterController.HarvesterNode node = ctx.getSystem(HarvesterController.class).findHarvester(harvesterData);
            price = node.getHarvesterComponent().getProductionUpgrade().getNextPrice();

            if (price > ctx.getData().getSelectedMapData().getCoins()) {
                return null;
            }

            return harvesterData;
        }
    }

    @Override
    public void handle(EventInfo e, EventParams params) {
        // Phase changes are handled before the isStarted check, so the step can begin when the
        // game returns to idle; startTutorial then drops this subscription.
        if (e instanceof GamePhaseChangedEvent) {
            tryStart();
        }
        if (!isStarted) return;

        if (e instanceof BuildingDataChangedEvent) {
            // Compared by reference, so only the data instance of the chosen harvester counts.
            if (!isUpgraded && ((BuildingDataChangedEvent) e).getBuildingData() == harvesterData) {
                isUpgraded = true;
                // The upgrade time left is read 0.1 s after the data change rather than at once.
                timer.start(0.1f, new Timer.Listener() {
                    @Override
                    public void onTimeUp() {
                        HarvesterController.HarvesterNode node = ctx.getSystem(HarvesterController.class).findHarvester(harvesterData);
                        float upgradeTimeLeftSec = node.getBuildingComponent().getUpgradeTimeLeftSec();
                        // A positive time left means the upgrade is still running. The speedup
                        // phase needs forceSpeedup and a premium price from
                        // evalUpgradeDeactivationSpeedupPrice within the current amount; every
                        // other case finishes the step.
                        if (upgradeTimeLeftSec > 0) {
                            if (GameMath.evalUpgradeDeactivationSpeedupPrice(upgradeTimeLeftSec) <= ctx.getData().getPremiumCurrencyAmount()
                                    && forceSpeedup) {
                                startSpeedupPhase(harvesterData);
                            } else {
                                completedInternal();
                            }
                        } else {
                            completedInternal();
                        }
                    }
                });
            }
        } else if (e instanceof ShowUpgradePopupEvent) {
            if (harvesterData != null && ((ShowUpgradePopupEvent)e).getUpgradeHandler().getBuildingData() == harvesterData) {
                // Waits 0.2 s after this harvester's popup is shown before looking up its upgrade
                // button.
                timer.start(0.2f, new Timer.Listener() {
                    @Override
                    public void onTimeUp() {
                        pointToUpgrade();
                    }
                });
            }
        } else if (e instanceof UpgradePopupClosedEvent) {
            if (harvesterData != null && ((UpgradePopupClosedEvent)e).getUpgradeHandler().getBuildingData() == harvesterData) {
                stopPointingToUpgrade();
            }
        } else if (e instanceof BuildingRemovedEvent) {
            if (harvesterData != null && ((BuildingRemovedEvent)e).getBuildingData() == harvesterData) {
                stopPointingToBuilding();
                tryStart();
            }
        } else if (e instanceof CoinsAmountChangedEvent) {
            // Before the purchase, each coin change re-runs the eligibility search, which also
            // refreshes price, and ends the step once no harvester is both eligible and
            // affordable.
            if (!isUpgraded) {
                HarvesterData harvesterData = findApplicableHarvesterAndSetPrice();
                if (harvesterData == null) {
                    completedInternal();
                }
            }
        } else if (e instanceof BuildingUpgradeCompletedEvent) {
            // Any upgrade completion ends the step, whichever building it belongs to.
            completedInternal();
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    /**
     * Example: with startLevel 3 and map level 2 nothing happens, and the step waits for a later
     * phase change. When the conditions hold but no harvester qualifies, the step completes.
     */
    private void tryStart() {
        MapData mapData = ctx.getData().getSelectedMapData();

        if (mapData.getLevel() >= startLevel
                && ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            harvesterData = findApplicableHarvesterAndSetPrice();

            if (harvesterData == null) {
                completedInternal();
                return;
            }

            startTutorial();
        }
    }

    private void startTutorial() {
        // Unsubscribes from phase changes so that a running step is not started again.
        ctx.getEvents().removeHandler(this, GamePhaseChangedEvent.class);

        helper.setMissionBtnHide(true);
        // Locks the bottom HUD building buttons; completedInternal calls the same method with
        // false.
        bottomHudViewController.setBuildingsForceDisabled(null, true);

        isStarted = true;
        setStarted();

        Entity harvester = ctx.getSystem(HarvesterController.class).findHarvester(harvesterData).getEntity();

        WorldCameraSystem worldCameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // Scrolls to the harvester's Y over 0.2 s with this object as the callback, so run places
        // the arrow once the scroll ends. Vertical scrolling stays blocked until
        // completedInternal.
        worldCameraSystem.scrollTo(PositionComponent.get(harvester).getY(), 0.2f, Interpolation.sine, false, this);
        worldCameraSystem.setBlockY(true);
    }


    // Invoked once the camera has scrolled to the harvester.
    @Override
    public void run() {
        // Covers the case where the step ended before the camera scroll finished.
        if (!isStarted) {
            return;
        }

        HarvesterController.HarvesterNode node = ctx.getSystem(HarvesterController.class).findHarvester(harvesterData);
        Entity harvester = node.getEntity();

        float tileSize = ctx.getSystem(TileLayerRenderSystem.class).getTileSize();

        Vector2 arrowPos = new Vector2();
        PositionComponent.get(harvester).get(arrowPos);
        // Places the arrow three tiles above the harvester's position before converting it to HUD
        // coordinates; with a tile size of 64 the offset is 192.
        arrowPos.add(0, tileSize*3);
        helper.gameToHudCoordinates(arrowPos);
        harvesterArrow = helper.createArrow(arrowPos.x, arrowPos.y, 0);
        helper.getEffectsAboveHud().addActor(harvesterArrow);

        node.showUpgradeTipForce();
    }

    private void stopPointingToBuilding() {
        if (harvesterArrow != null) {
            helper.getEffectsAboveHud().removeActor(harvesterArrow);
            harvesterArrow = null;
        }
    }

    private void pointToUpgrade() {
        // Raises coins to the price so the highlighted button can be bought; for example, 80 coins
        // with a price of 120 become 120.
        if (ctx.getData().getSelectedMapData().getCoins() < price) {
            ctx.getData().getSelectedMapData().setCoins(price);
        }

        HudController hudController = ctx.getSystem(HudController.class);
        upgradeBuildingButton = hudController.getViewControllers().get(UpgradePopupViewController.class)
                .findUpgradeButton(HarvesterUpgradeType.PRODUCTION);
        // If the popup has no production upgrade button, nothing is highlighted.
        if (upgradeBuildingButton == null) {
            return;
        }

        helper.introducePopupActor(upgradeBuildingButton);
    }

    private void stopPointingToUpgrade() {
        if (upgradeBuildingButton != null) {
            helper.stopIntroducingActor(upgradeBuildingButton, true);
            upgradeBuildingButton = null;
        }
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        this.timer.update(dt);
    }

    private void startSpeedupPhase(BuildingData buildingData) {
        HarvesterController.HarvesterNode node = ctx.getSystem(HarvesterController.class).findHarvester((HarvesterData) buildingData);
        // If premium currency is below the speedup button's price, the step finishes through the
        // base completed without running completedInternal.
        if (ctx.getData().getPremiumCurrencyAmount() < node.getPremiumSpeedupBtnController().getPrice()) {
            completed();
            return;
        }

        stopPointingToBuilding();
        stopPointingToUpgrade();
        helper.scheduleDeactivationTimerStop(node);
        // Points at the harvester again with an arrow two tiles above it, this time for the
        // speedup.
        helper.introduceEntityWithArrow(node.getEntity(), 0, helper.getTileSize() * 2);
    }

    /**
     * The HUD and camera are restored only if the step had started, while unsubscribing and the
     * base completion always run, so this also ends a step that never began.
     */
    private void completedInternal() {
        if (isStarted) {
            ctx.getSystem(WorldCameraSystem.class).setBlockY(false);

            HudController hudController = ctx.getSystem(HudController.class);
            hudController.getBottomHud().setBuildingsForceDisabled(null, false);

            helper.setMissionBtnHide(false);
            helper.stopIntroducingEntity();
            // The mission button is highlighted only if the game is idle at that moment.
            if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
                helper.topHud.highlightMissionButton();
            }
            stopPointingToBuilding();
            stopPointingToUpgrade();
        }

        isStarted = false;

        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);

        super.completed();
    }
}
