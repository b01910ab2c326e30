/*
 * Runs a tutorial step that walks the player through upgrading the main hall in the technology
 * popup. tryStart ends it at once without cleanup when the hall level is above 1. Otherwise it
 * starts in the idle phase once at least one enemy spawn has been killed, highlighting the tech
 * button and locking the camera and building buttons. When the popup opens, a 0.2 s timer
 * highlights either the hall upgrade button or, if that upgrade is already being researched, the
 * premium speedup button, raising currency so either can be afforded. Hall upgrade completion ends
 * the step and restores the HUD.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.HallUpgradeCompleteEvent;
import lv.yarr.defence.data.events.HallUpgradeResearchEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class MainHallTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final String TAG = MainHallTutorialPartHandler.class.getSimpleName();

    private final BottomHudViewController bottomHudViewController;
    /**
     * Ticked from update, so the delayed choice between upgrade and speedup runs on the game loop.
     */
    private final Timer timer = new Timer();
    /**
     * Guards handle, so until the step starts only phase changes are acted on.
     */
    private boolean isStarted;
    /**
     * The actors currently highlighted in the popup, or null when none is highlighted.
     */
    private Actor hallUpgrade;
    private Actor hallSpeedup;

    public MainHallTutorialPartHandler(GameContext ctx, HudController hudController, TutorialPartHandler.Listener listener) {
        super(ctx, hudController.getTopHud(), TutorialPart.MAIN_HALL, listener);

        this.bottomHudViewController = hudController.getBottomHud();
    }

    @Override
    public void init() {
        // Coin and hall events come on the App-level bus and popup and phase events on the ctx
        // bus; completed and dispose unsubscribe from both.
        App.inst().getEvents().addHandler(this, CoinsAmountChangedEvent.class,
                HallUpgradeResearchEvent.class, HallUpgradeCompleteEvent.class);
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, ShowTechnologyPopupEvent.class,
                TechnologyPopupClosedEvent.class, TechnologyPopupClosedEvent.class);
        tryStart();
    }

    @Override
    public void handle(EventInfo e, EventParams params) {
        if (e instanceof GamePhaseChangedEvent) {
            tryStart();
        }

        if (!isStarted) {
            return;
        }

        if (e instanceof ShowTechnologyPopupEvent) {
            // Hides the popup's close button while the step runs; completed(false) shows it again.
            getTechnologyPopupViewController().setCloseVisible(false);
            timer.start(0.2f, new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    // Research state is read after the delay, so reopening the popup mid-research
                    // goes straight to the speedup button.
                    if (ctx.getData().getTechnologiesData().isHallUpgradeInResearchState()) {
                        startSpeedupPart();
                    } else {
                        startUpgradePart();
                    }
                }
            });
        } else if (e instanceof TechnologyPopupClosedEvent) {
            stopIntroducingHallUpgrade();
            stopIntroducingHallSpeedup();
        } else if (e instanceof HallUpgradeResearchEvent) {
            // Starting the hall research, meaning the upgrade was bought, moves on to the speedup
            // button.
            startSpeedupPart();
        } else if (e instanceof HallUpgradeCompleteEvent) {
            completed(false);
        } else if (e instanceof CoinsAmountChangedEvent) {
            // Keeps coins at or above the hall upgrade price while the step runs; for example,
            // coins falling to 40 with a price of 100 are set back to 100.
            if (ctx.getData().getSelectedMapData().getCoins() < getCoinUpgradePrice()) {
                ctx.getData().getSelectedMapData().setCoins(getCoinUpgradePrice());
            }
        }
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void tryStart() {
        MapData mapData = ctx.getData().getSelectedMapData();

        // This check runs on every call, including phase changes after the step has started.
        if (ctx.getData().getTechnologiesData().getHallUpgradeLevel() > 1) {
            completed(true);
            return;
        }

        // The !isStarted term stops repeated phase changes from starting the step again, since
        // this handler stays subscribed to them.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE && mapData.getEnemySpawnsKilled() != 0 && !isStarted) {
            startTutorial();
        }
    }

    private void startTutorial() {
        setStarted();
        isStarted = true;

        helper.introduceTechBtn();
        helper.setMissionBtnHide(true);
        ctx.getSystem(WorldCameraSystem.class).setBlockY(true);
        helper.setMissionBtnHide(true);

        HudController hudController = ctx.getSystem(HudController.class);
        hudController.getBottomHud().setBuildingsForceDisabled(null, true);
        // Vertical scrolling of the technology popup is prevented for the rest of the step.
        hudController.getTechnologyPopup().preventScrollY();
    }

    private void startUpgradePart() {
        helper.stopIntroducingTechBtn();

        // Raises coins to the hall upgrade price before highlighting that button.
        if (ctx.getData().getSelectedMapData().getCoins() < getCoinUpgradePrice()) {
            ctx.getData().getSelectedMapData().setCoins(getCoinUpgradePrice());
        }
        hallUpgrade = getTechnologyPopupViewController().getHallUpgradeBtn();
        if (hallUpgrade != null) {
            helper.introducePopupActor(hallUpgrade, true);
        }
    }

    private void startSpeedupPart() {
        stopIntroducingHallUpgrade();

        // Premium currency is raised to the speedup price if it is short, so the speedup can
        // always be bought.
        int hallPremiumSpeedupPrice = getTechnologyPopupViewController().getHallPremiumSpeedupPrice();
        if (ctx.getData().getPremiumCurrencyAmount() < hallPremiumSpeedupPrice) {
            ctx.getData().setPremiumCurrencyAmount(hallPremiumSpeedupPrice);
        }
        hallSpeedup = getTechnologyPopupViewController().getBtnHallPremiumSpeedup();
        if (hallSpeedup != null) {
            helper.introducePopupActor(hallSpeedup, true);
        }
    }

    private double getCoinUpgradePrice() {
        return getTechnologyPopupViewController().getHallUpgradePrice();
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        this.timer.update(dt);
    }

    // skipCleanup is set when the tutorial never showed anything that needs undoing.
    private void completed(boolean skipCleanup) {
        // Restores the popup, camera, building buttons and mission button and stops every
        // highlight.
        if (!skipCleanup) {
            stopIntroducingHallUpgrade();
            stopIntroducingHallSpeedup();

            getTechnologyPopupViewController().setCloseVisible(true);
            getTechnologyPopupViewController().hide();

            ctx.getSystem(WorldCameraSystem.class).setBlockY(false);

            ctx.getSystem(HudController.class).getBottomHud().setBuildingsForceDisabled(null, false);

            helper.setMissionBtnHide(false);
            helper.stopIntroducingTechBtn();
            if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
                helper.topHud.highlightMissionButton();
            }

        }
        // Unsubscribing and the base completion run in both modes.
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
        completed();
    }

    private void stopIntroducingHallUpgrade(){
        if (hallUpgrade != null) {
            helper.stopIntroducingActor(hallUpgrade, true);
            hallUpgrade = null;
        }
    }

    private void stopIntroducingHallSpeedup(){
        if (hallSpeedup != null) {
            helper.stopIntroducingActor(hallSpeedup, true);
            hallSpeedup = null;
        }
    }

    /**
     * Looked up from the HudController on every call rather than cached.
     */
    private TechnologyPopupViewController getTechnologyPopupViewController() {
        return ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class);
    }
}
