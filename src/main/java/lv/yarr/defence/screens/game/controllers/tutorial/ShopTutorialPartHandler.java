/*
 * Walks the player through claiming the shop's free premium item. When the game is idle at or
 * above the start level and a free claim exists, it hides the mission button, highlights the shop
 * button and restricts the shop to the free premium offer. Only the game-context bus is subscribed
 * to, and a phase change re-runs tryStart. Opening the shop hides its close button and, 0.2 s
 * later on the update-driven timer, highlights the free premium button; closing the shop drops
 * that highlight. FreePremiumClaimedEvent completes the step, and completed() undoes the shop and
 * HUD changes only if the step had started.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.ShopPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.FreePremiumClaimedEvent;
import lv.yarr.defence.screens.game.events.ShopPopupClosedEvent;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;

/**
 * Players should claim their free premium drop bag from shop
 */
public class ShopTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private final Timer timer = new Timer();

    /**
     * A minimum level: any idle level at or above it lets tryStart begin the step.
     */
    private int startLevel;
    /**
     * Gates event handling after the phase check and decides whether completed() reverts the shop
     * and HUD changes.
     */
    private boolean started;
    private Actor claimBtn;

    public ShopTutorialPartHandler(GameContext ctx, TopHudViewController helper, TutorialPartHandler.Listener listener, int startLevel) {
        super(ctx, helper, TutorialPart.SHOP, listener);

        this.startLevel = startLevel;
    }

    @Override
    public void init() {
        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class,
                ShowShopPopupEvent.class,
                ShopPopupClosedEvent.class,
                FreePremiumClaimedEvent.class);

        tryStart();
    }

    @Override
    public void dispose() {
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        timer.update(delta);
    }

    @Override
    public void completed() {
        // Cleanup runs only after start() has changed the shop and HUD. When no free claim
        // existed, completed() skips straight to unregistering.
        if (started) {
            helper.setMissionBtnHide(false);
            getShopViewController().setShowOnlyFreePremium(false);
            stopIntroducingClaimButton();
            getShopViewController().setCloseVisible(true);
            getShopViewController().hide();

            if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
                // Highlights the mission button only when idle, reversing the
                // stopHighlightingMissionButton call made in start().
                helper.topHud.highlightMissionButton();
            }
        }

        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        super.completed();
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        // The phase check comes before the started gate so that this event can start the step.
        if (eventInfo instanceof GamePhaseChangedEvent) {
            tryStart();
        }

        // Every other event is ignored until start() has set started.
        if (!started) return;

        if (eventInfo instanceof ShowShopPopupEvent) {
            // Keeps the shop open until the free item is claimed; completed() makes close visible
            // again.
            getShopViewController().setCloseVisible(false);

            timer.start(0.2f, new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    onShopPopupOpened();
                }
            });
        } else if (eventInfo instanceof FreePremiumClaimedEvent) {
            // Completes tutorial part after user claims his first reward
            completed();
        } else if (eventInfo instanceof ShopPopupClosedEvent) {
            stopIntroducingClaimButton();
        }
    }

    private void onShopPopupOpened() {
        helper.stopIntroducingShopBtn();

        claimBtn = getShopViewController().getBtnFreePremium();
        if (claimBtn != null) {
            helper.introducePopupActor(claimBtn);
        }
    }

    private void stopIntroducingClaimButton() {
        if (claimBtn != null) {
            helper.stopIntroducingActor(claimBtn, true);
            claimBtn = null;
        }
    }

    private void tryStart() {
        // With startLevel 2, an idle level 2 or higher starts the step; a lower level waits for
        // the next phase change. There is no started guard, so each idle phase change re-runs
        // start().
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE
                && ctx.getData().getSelectedMapData().getLevel() >= startLevel) {
            start();
        }
    }

    private void start() {
        // Availability is checked before setStarted, so a player with nothing to claim skips the
        // step; completed() then skips cleanup because started is still false.
        if (!App.inst().getFreePremiumSystem().hasFreeClaim()) {
            completed();
            return;
        }

        setStarted();

        started = true;
        helper.topHud.stopHighlightingMissionButton();
        helper.stopIntroducingFightBtn();
        helper.setMissionBtnHide(true);
        helper.introduceShopBtn();
        // The shop shows only the free premium offer until completed() resets this.
        getShopViewController().setShowOnlyFreePremium(true);
    }

    private ShopPopupViewController getShopViewController() {
        HudController hudController = ctx.getSystem(HudController.class);
        return hudController.getViewControllers().get(ShopPopupViewController.class);
    }
}
