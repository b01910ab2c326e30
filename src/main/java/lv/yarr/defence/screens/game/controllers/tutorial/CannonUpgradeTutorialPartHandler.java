/*
 * Runs the cannon speed-upgrade tutorial step. When the game is idle on exactly the configured
 * level, it picks the first cannon that is active and has no speed upgrade, provided the player
 * can pay for it unless forced. It then scrolls the camera to that cannon, and run, the scroll
 * callback, points at it with an arrow. Handlers on the app and game event buses follow the player
 * from there. Opening that cannon's popup points at the speed button. A data change of the cannon
 * leads to a speed-up hint or to the end of the step. Removing the cannon or closing its popup
 * restarts the search. completedInternal undoes the HUD, camera and pointer state and unregisters
 * the handlers before reporting completion.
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
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.BuildingDataChangedEvent;
import lv.yarr.defence.data.events.BuildingRemovedEvent;
import lv.yarr.defence.data.events.BuildingUpgradeCompletedEvent;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.UpgradePopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.CannonController;
import lv.yarr.defence.screens.game.entities.controllers.CommonBuildingNode;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.UpgradePopupClosedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.upgrades.UpgradeTarget;

public class CannonUpgradeTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler, Runnable {

    /**
     * Runs the delayed popup and upgrade callbacks; it only advances while update is called.
     */
    private final Timer timer = new Timer();
    private SkeletonGroup cannonArrow;

    /**
     * When true, a cannon is chosen whatever the coins, and coin changes never end the step.
     */
    private final boolean forceIfNotEnoughMoney;
    /**
     * The step runs only on this map level; a higher level completes it at once in init.
     */
    private final int startLevel;
    /**
     * After the upgrade starts, true means pointing at the cannon for a speed-up when premium
     * currency covers it, instead of finishing.
     */
    private boolean forceSpeedup;

    /**
     * Cannon chosen by findApplicableCannonAndSetPrice; events are matched against it by
     * reference.
     */
    private CannonData cannonData;
    /**
     * Set on the first data change of the chosen cannon, so later popup and coin events no longer
     * steer the player.
     */
    private boolean isUpgraded;
    /**
     * Next speed upgrade price of the chosen cannon; pointToUpgrade raises coins to it.
     */
    private double price;
    /**
     * True from a successful tryStart until completedInternal; gates all event handling except
     * phase changes, and the camera callback.
     */
    private boolean isStarted;
    private Actor upgradeButton;

    public CannonUpgradeTutorialPartHandler(GameContext ctx, TopHudViewController topHud, Listener listener, boolean forceIfNotEnoughMoney, int startLevel, boolean forceSpeedup) {
        super(ctx, topHud, TutorialPart.CANNON_UPGRADE, listener);
        this.forceIfNotEnoughMoney = forceIfNotEnoughMoney;
        this.startLevel = startLevel;
        this.forceSpeedup = forceSpeedup;
    }

    @Override
    public void init() {
        // Example: startLevel 3 and map level 4 means the step is already behind the player, so it
        // completes without registering any handler.
        if (ctx.getData().getSelectedMapData().getLevel() > startLevel) {
            completed();
            return;
        }

        // Data events come from the app-wide bus, phase and popup events from the game context
        // bus, so both need removal in dispose and completedInternal.
        App.inst().getEvents().addHandler(this,
                CoinsAmountChangedEvent.class,
                BuildingDataChangedEvent.class,
                BuildingRemovedEvent.class,
                BuildingUpgradeCompletedEvent.class);
        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class,
                ShowUpgradePopupEvent.class,
                UpgradePopupClosedEvent.class);

        // Starts at once if already idle on the right level; otherwise waits for a
        // GamePhaseChangedEvent.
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
        // Drives the delayed callbacks started in handle.
        timer.update(delta);
    }

    private void completedInternal() {
        // HUD and camera changes are undone only if tryStart made them; otherwise only the
        // building lock reset and unregistering below apply.
        if (isStarted) {
            helper.setMissionBtnHide(false);
            ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
            helper.stopIntroducingEntity();
            stopPointingToCannon();
            stopPointingToUpgrade();
            // The mission button highlight is restored only in the idle phase.
            if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
                helper.topHud.highlightMissionButton();
            }
        }
        isStarted = false;
        // Runs even when the step never started.
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
        completed();
    }

    /**
     * Moves the pointer from the cannon and upgrade button to an arrow two tiles above the now
     * upgrading cannon, and passes that cannon to the helper's deactivation timer.
     */
    private void startSpeedupPhase(BuildingData building) {
        stopPointingToCannon();
        stopPointingToUpgrade();
        CommonBuildingNode speedupCannon = ctx.getSystem(CannonController.class).findCannon((CannonData) building);
        helper.scheduleDeactivationTimerStop(speedupCannon);
        helper.introduceEntityWithArrow(speedupCannon.getEntity(), 0, helper.getTileSize() * 2);
    }

    @Override
    public void handle(EventInfo event, EventParams param) {
        // Checked before isStarted, so a step that is not yet running can start when the game
        // returns to idle.
        if (event instanceof GamePhaseChangedEvent) {
            tryStart();
        }

        if (isStarted) {
            if (event instanceof BuildingDataChangedEvent) {
                if (!isUpgraded && cannonData == ((BuildingDataChangedEvent) event).getBuildingData()) {
                    isUpgraded = true;
                    // Reads the remaining upgrade time 0.1 s after the change. Example: 30 s left,
                    // a speed-up price within the premium currency and forceSpeedup set lead to
                    // the speed-up phase; every other case finishes the step.
                    timer.start(0.1f, new Timer.Listener() {
                        @Override
                        public void onTimeUp() {
                            float remainingTime = BuildingComponent.get(ctx.getSystem(CannonController.class).findCannon(cannonData).getEntity()).getUpgradeTimeLeftSec();
                            if (remainingTime > 0) {
                                if (GameMath.evalUpgradeDeactivationSpeedupPrice(remainingTime) <= ctx.getData().getPremiumCurrencyAmount()) {
                                    if (forceSpeedup) {
                                        startSpeedupPhase(cannonData);
                                    } else {
                                        completedInternal();
                                    }
                                }
                                else {
                                    completedInternal();
                                }
                            }
                            else {
                                completedInternal();
                            }
                        }
                    });
                }
            } else if (event instanceof ShowUpgradePopupEvent) {
                if (!isUpgraded) {
                    if (cannonData == ((ShowUpgradePopupEvent) event).getUpgradeHandler().getBuildingData() &&
                            ((ShowUpgradePopupEvent) event).getUpgradeHandler().getUpgradeTarget() == UpgradeTarget.CANNON) {
                        // Points at the speed button 0.2 s after the chosen cannon's popup opens,
                        // and only for cannon upgrades.
                        timer.start(0.2f, new Timer.Listener() {
                            @Override
                            public void onTimeUp() {
                                pointToUpgrade();
                            }
                        });
                    }
                }
            } else if (event instanceof UpgradePopupClosedEvent) {
                // Closing the chosen cannon's popup without upgrading clears both pointers and
                // searches again, which points at a cannon anew.
                if (!isUpgraded && cannonData == ((UpgradePopupClosedEvent) event).getUpgradeHandler().getBuildingData() &&
                        ((UpgradePopupClosedEvent) event).getUpgradeTarget() == UpgradeTarget.CANNON) {
                    stopPointingToUpgrade();
                    stopPointingToCannon();
                    tryStart();
                }
            } else if (event instanceof BuildingRemovedEvent) {
                // The chosen cannon is gone, so tryStart looks for another and completes the step
                // if none remain.
                if (((BuildingRemovedEvent) event).getBuildingData() == cannonData) {
                    stopPointingToCannon();
                    tryStart();
                }
            } else if (event instanceof CoinsAmountChangedEvent) {
                // A coin change can make the price unaffordable. The local result only tests
                // whether a candidate still exists, while price is refreshed as a side effect.
                if (!forceIfNotEnoughMoney && !isUpgraded) {
                    CannonData cannonData = findApplicableCannonAndSetPrice();
                    if (cannonData == null) {
                        completedInternal();
                    }
                }
            } else if (event instanceof BuildingUpgradeCompletedEvent) {
                // Any completed building upgrade ends the step.
                completedInternal();
            }
        }
    }

    private void pointToUpgrade() {
        UpgradePopupViewController upgradePopup = ctx.getSystem(HudController.class).getViewControllers().get(UpgradePopupViewController.class);
        // Tops the coins up to exactly the price when short, so the highlighted button can be
        // pressed.
        if (ctx.getData().getSelectedMapData().getCoins() < price) {
            ctx.getData().getSelectedMapData().setCoins(price);
        }

        upgradeButton = upgradePopup.findUpgradeButton(CannonUpgradeType.SPEED);
        // Without a speed upgrade button nothing is highlighted and upgradeButton stays null.
        if (upgradeButton == null) {
            return;
        }

        helper.introducePopupActor(upgradeButton);
    }

    /**
     * Does nothing when no button is highlighted, so callers can call it unconditionally.
     */
    private void stopPointingToUpgrade() {
        if (upgradeButton != null) {
            helper.stopIntroducingActor(upgradeButton, true);
            upgradeButton = null;
        }
    }

    private void stopPointingToCannon() {
        if (cannonArrow != null) {
            helper.getEffectsAboveHud().removeActor(cannonArrow);
            cannonArrow = null;
        }
    }

    /**
     * Takes the first cannon in map order that has speed level 0 and a node and is neither
     * deactivated nor under construction, and sets price from its next speed upgrade. It returns
     * null if none qualify or, unless forced, if coins are below the price. Example: a price of 50
     * with 40 coins gives null, and with 60 coins gives the cannon.
     */
    private CannonData findApplicableCannonAndSetPrice() {
        MapData mapData = ctx.getData().getSelectedMapData();
        // With no cannon at all, price is left unchanged.
        if (mapData.countBuildings(BuildingType.CANNON, true) == 0) {
            return null;
        }

        CannonData cannonData = null;
        for (BuildingData buildingData : mapData.getBuildings()) {
            if (buildingData.getBuildingType() == BuildingType.CANNON) {
                CannonData data = (CannonData) buildingData;
                if (data.getSpeedUpgradeLvl() == 0) {
                    CannonController.CannonNode node = ctx.getSystem(CannonController.class).findCannon(data);
                    if (node != null) {
                        BuildingComponent buildingComponent = BuildingComponent.get(node.getEntity());
                        if (!buildingComponent.isDeactivatedOrBuildingInProcess()) {
                            CannonComponent cannonComponent = CannonComponent.get(node.getEntity());
                            price = cannonComponent.getSpeedUpgrade().getNextPrice();
                            cannonData = data;
                            break;
                        }
                    }
                }
            }
        }

        if (cannonData == null || (!forceIfNotEnoughMoney && price > ctx.getData().getSelectedMapData().getCoins())) {
            cannonData = null;
        }

        return cannonData;
    }

    private void tryStart() {
        MapData mapData = ctx.getData().getSelectedMapData();
        // Example: during battle or on another level nothing happens and the step keeps waiting.
        if (ctx.getSessionData().getGamePhase() != GamePhase.IDLE || mapData.getLevel() != startLevel) {
            return;
        }

        cannonData = findApplicableCannonAndSetPrice();
        // No eligible cannon ends this tutorial part instead of waiting.
        if (cannonData == null) {
            completedInternal();
            return;
        }

        isStarted = true;
        setStarted();
        // Disables building buttons and hides the mission button so the cannon is the only thing
        // to act on.
        ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, true);
        helper.topHud.stopHighlightingMissionButton();
        helper.setMissionBtnHide(true);

        Entity entity = ctx.getSystem(CannonController.class).findCannon(cannonData).getEntity();
        WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // Scrolls to the cannon over 0.2 s with this object as callback, so run places the arrow
        // once the scroll ends. Locking Y keeps the cannon in view.
        cameraSystem.scrollTo(PositionComponent.get(entity).getY(), 0.2f, Interpolation.sine, false, this);
        cameraSystem.setBlockY(true);
    }

    @Override
    public void run() {
        // The scroll can end after the step was completed.
        if (!isStarted) return;

        CannonController.CannonNode cannon = ctx.getSystem(CannonController.class).findCannon(cannonData);
        if (cannon == null) {
            completedInternal();
            return;
        }
        Entity entity = cannon.getEntity();

        float tileSize = ctx.getSystem(TileLayerRenderSystem.class).getTileSize();
        Vector2 coords = new Vector2();
        PositionComponent.get(entity).get(coords);
        // Places the arrow three tiles above the cannon, converted to HUD coordinates because it
        // goes on the layer above the HUD.
        coords.add(0, tileSize * 3);
        helper.gameToHudCoordinates(coords);
        cannonArrow = helper.createArrow(coords.x, coords.y, 0);
        helper.getEffectsAboveHud().addActor(cannonArrow);

        // Shows the cannon's upgrade tip so the player can tap it.
        cannon.showUpgradeTipForce();
    }
}
