/*
 * Guides the player through unlocking land during the idle phase. Once the map level reaches
 * startLevel while exploration level is still 0, it hides the mission button, disables buildings
 * and the tech button, restricts upgrades and speedups, and scrolls the camera. After 0.2 s it
 * locks the camera and points an arrow at the cash unlock button, topping coins up to its price. A
 * timed exploration start moves the arrow to the premium speedup button, topping premium currency
 * up. An exploration level change ends the step, and completed reverses every restriction and
 * leaves both event buses.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.TimedExplorationLevelStartedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.SpeedupButtonController;
import lv.yarr.defence.screens.game.common.UnlockButtonController;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.BuildingsRestrictSpeedupChangedEvent;
import lv.yarr.defence.screens.game.events.BuildingsRestrictUpgradeChangedEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class UnlockLandTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {

    private final Timer timer = new Timer();
    private SkeletonGroup cannonArrow;
    private Button unlockBtn;
    private Button speedupBtn;
    /**
     * Minimum map level for starting; for example, with startLevel 3 the step waits through levels
     * 1 and 2.
     */
    private final int startLevel;
    private final TopHudViewController topHud;
    private final BottomHudViewController bottomHudViewController;

    public UnlockLandTutorialPartHandler(GameContext ctx, HudController hud, Listener listener, int startLevel) {
        super(ctx, hud.getTopHud(), TutorialPart.LAND_UNLOCK, listener);
        this.startLevel = startLevel;
        this.topHud = hud.getTopHud();
        this.bottomHudViewController = hud.getBottomHud();
    }

    @Override
    public void init() {
        // Two buses are used: the game context one for phase changes and the app-wide one for
        // exploration events; dispose and completed remove the handler from both.
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
        App.inst().getEvents().addHandler(this, ExplorationLevelChangedEvent.class, TimedExplorationLevelStartedEvent.class);
        tryStart();
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent){
            tryStart();
        } else if (info instanceof TimedExplorationLevelStartedEvent) {
            startSpeedupPart();
        } else if (info instanceof ExplorationLevelChangedEvent) {
            // Any exploration level change finishes the step, whether the land was unlocked with
            // cash or sped up.
            completed();
        }
    }

    private void tryStart() {
        // An already explored map completes at once, even straight from init.
        if(ctx.getData().getSelectedMapData().getExplorationLvl() > 0) {
            completed();
            return;
        }

        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            // The isStarted check keeps repeated IDLE phase changes from running start twice.
            if (!isStarted() && ctx.getData().getSelectedMapData().getLevel() >= startLevel) {
                start();
            }
        }
    }

    private void start(){
        setStarted();

        helper.setMissionBtnHide(true);
        bottomHudViewController.setBuildingsForceDisabled(null, true);

        topHud.setTechButtonVisible(false);

        BuildingsRestrictUpgradeChangedEvent.dispatch(ctx.getEvents(), true);
        BuildingsRestrictSpeedupChangedEvent.dispatch(ctx.getEvents(), true);

        final WorldCameraSystem worldCameraSystem = ctx.getSystem(WorldCameraSystem.class);
        // The 0.2 s wait outlasts the 0.1 s scroll, so the camera is locked and the arrow placed
        // only after the scroll completes.
        worldCameraSystem.scrollTo(30f, 0.1f, Interpolation.sine, true);
        timer.start(0.2f, new Timer.Listener() {
            @Override
            public void onTimeUp() {
                worldCameraSystem.setBlockY(true);
                introduceUnlockButton();
            }
        });
    }

    private void startSpeedupPart() {
        // Both stop methods clear the same cannonArrow field, so this removes whichever arrow is
        // showing before the speedup arrow replaces it.
        stopIntroducingUnlockButton();
        introduceSpeedupButton();

        // The price is refreshed after introduceSpeedupButton has already topped up against the
        // old value, so this second check tops up to the refreshed price; for example, balance 20
        // and new price 50 set the balance to 50.
        ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().updatePremiumSpeedupPrice();

        double premiumSpeedupPrice = ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().getPremiumSpeedupBtnController().getPrice();
        if (ctx.getData().getPremiumCurrencyAmount() < premiumSpeedupPrice) {
            ctx.getData().setPremiumCurrencyAmount(premiumSpeedupPrice);
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The timer ticks regardless of start state; it only has work after start has armed it.
        timer.update(delta);
    }

    @Override
    public void completed() {
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        stopIntroducingSpeedupButton();
        stopIntroducingUnlockButton();

        ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
        helper.setMissionBtnHide(false);
        bottomHudViewController.setBuildingsForceDisabled(null, false);

        topHud.setTechButtonVisible(true);

        BuildingsRestrictUpgradeChangedEvent.dispatch(ctx.getEvents(), false);
        BuildingsRestrictSpeedupChangedEvent.dispatch(ctx.getEvents(), false);
        super.completed();
    }

    private void introduceUnlockButton(){
        UnlockButtonController cashBtnController = ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().getCashBtnController();

        // A balance below the unlock price is raised to exactly that price; for example, 80 coins
        // and price 200 become 200, and a larger balance is left alone.
        if (ctx.getData().getSelectedMapData().getCoins() < cashBtnController.getPrice()){
            ctx.getData().getSelectedMapData().setCoins(cashBtnController.getPrice());
        }

        unlockBtn = cashBtnController.getBtn();

        // The arrow is anchored at the button's top centre, converted to screen space, moved by
        // minus the camera's Y and then mapped into the overlay group.
        Vector2 pos = new Vector2(unlockBtn.getX(Align.center), unlockBtn.getY(Align.top));
        unlockBtn.localToScreenCoordinates(pos);
        pos.add(0, -ctx.getSystem(WorldCameraSystem.class).getY());
        helper.getEffectsAboveHud().screenToLocalCoordinates(pos);

        cannonArrow = helper.createArrow(pos.x, pos.y, 0);
        helper.getEffectsAboveHud().addActor(cannonArrow);
    }

    private void stopIntroducingUnlockButton() {
        // The null check lets completed call both stop methods in a row without removing anything
        // twice.
        if (cannonArrow != null) {
            helper.getEffectsAboveHud().removeActor(cannonArrow);
            cannonArrow = null;
        }
    }

    private void introduceSpeedupButton() {
        SpeedupButtonController premiumSpeedupBtnController = ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController().getPremiumSpeedupBtnController();

        // Same top-up as for coins, applied to premium currency against the speedup price.
        if (ctx.getData().getPremiumCurrencyAmount() < premiumSpeedupBtnController.getPrice()){
            ctx.getData().setPremiumCurrencyAmount(premiumSpeedupBtnController.getPrice());
        }

        speedupBtn = premiumSpeedupBtnController.getBtn();

        Vector2 pos = new Vector2(speedupBtn.getX(Align.center), speedupBtn.getY(Align.top));
        speedupBtn.localToScreenCoordinates(pos);
        pos.add(0, -ctx.getSystem(WorldCameraSystem.class).getY());
        helper.getEffectsAboveHud().screenToLocalCoordinates(pos);

        cannonArrow = helper.createArrow(pos.x, pos.y, 0);
        helper.getEffectsAboveHud().addActor(cannonArrow);
    }

    private void stopIntroducingSpeedupButton() {
        if (cannonArrow != null) {
            helper.getEffectsAboveHud().removeActor(cannonArrow);
            cannonArrow = null;
        }
    }
}
