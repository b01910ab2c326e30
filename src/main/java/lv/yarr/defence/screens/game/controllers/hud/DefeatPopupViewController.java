/*
 * Shows the defeat popup when a ShowDefeatPopupEvent arrives and reports the player's choice back
 * to the listener carried by that event. show parses the popup template, registers it with
 * HudController under this class's simple name and starts a one-second timer. While the popup is
 * up, update drives that timer, and onTimeUp re-checks whether the extra-life button can be
 * offered. Hiding through OK, a fully watched rewarded video or dispose removes the popup, calls
 * the listener's onResult and then clears the listener.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowDefeatPopupEvent;

public class DefeatPopupViewController extends LmlViewController implements EventHandler, Timer.Listener {
    private static final String TAG = DefeatPopupViewController.class.getSimpleName();

    @LmlActor("btnExtraLife") Button btnExtraLife;
    @LmlActor("btnOk") Button btnOk;
    @LmlActor("dialogTitle") Label dialogTitle;

    private final GameContext ctx;
    private final HudController hud;

    private Actor root;
    private final Timer rewardedRefreshTimer;

    private ShowDefeatPopupEvent.Listener listener;
    /**
     * Set while a rewarded video is playing, so that timer-driven updateView calls leave the
     * buttons alone until the video closes.
     */
    private boolean waitingForAdResult;

    public DefeatPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;

        rewardedRefreshTimer = new Timer();
    }

    @Override
    public void initialize(Group rootGroup) {
        super.initialize(rootGroup);
        ctx.getEvents().addHandler(this, ShowDefeatPopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams params) {
        if (eventInfo instanceof ShowDefeatPopupEvent) {
            show((ShowDefeatPopupEvent) eventInfo);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (isShown()) {
            rewardedRefreshTimer.update(delta);
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void onExtraLifeClick() {
        btnExtraLife.setVisible(false);
        waitingForAdResult = true;
        Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
            @Override
            public void onVideoClosed(boolean watchedFullVideo) {
                if (listener == null) return; //No listener assigned to the event anymore

                if (watchedFullVideo) {
                    // A fully watched video counts as the extra life, so hide reports
                    // extraLifeUsed as true to the listener.
                    hide(true, false);
                    GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.EXTRA_LIFE);
                } else {
                    // Clearing the flag before updateView lets it rebuild the buttons; the
                    // extra-life button comes back only if a video is still available.
                    waitingForAdResult = false;
                    updateView();
                }
            }
        }, "ad_rewarded_defeat_extra_life");
    }

    @LmlAction void ok() {
        Ads.showInterstitialAd(ctx, "ad_interstitial_defeat_ok");
        hide(false, false);
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        //Close the view and notify the listener that it was disposed
        hide(false, true);
    }

    private void show(ShowDefeatPopupEvent event) {
        // A second event while the popup is up is ignored, so the first event's listener stays the
        // one that receives the result.
        if (isShown()) return;
        waitingForAdResult = false;
        this.listener = event.getListener();
        this.root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-defeat.lml"));
        hud.addSpecialPopup(root, TAG, false);
        stage.setKeyboardFocus(root);

        // The first check fires after 1 second, and onTimeUp restarts the timer, so availability
        // is re-checked about every second while the popup is shown.
        rewardedRefreshTimer.start(1f, this);
        updateView();
    }

    private void updateView() {
        if (waitingForAdResult) return;

        boolean extraLifeVisible = isExtraLifeVisible();
        btnExtraLife.setVisible(extraLifeVisible);
        btnOk.setVisible(!extraLifeVisible);

        if (extraLifeVisible) {
            dialogTitle.setText("LAST CHANCE?");
        } else {
            dialogTitle.setText("NOT LUCKY");
        }
    }

    private boolean isExtraLifeVisible() {
        // Dereferences listener, so this must only run while the popup is shown; the timer ticks
        // only then, and onVideoClosed returns early when listener is null.
        return listener.allowExtraLife() && ctx.getLogic().isRewardedVideoAvailable("ad_rewarded_defeat_extra_life");
    }

    private void hide(boolean extraLifeUsed, boolean disposing) {
        if (!isShown()) return;
        hud.removeSpecialPopup(root, TAG);
        // Clearing root before calling the listener means isShown already reports false during
        // onResult.
        root = null;
        listener.onResult(extraLifeUsed, disposing);
        listener = null;
    }

    @Override
    public void onTimeUp() {
        updateView();
        // Schedules the next one-second availability check.
        rewardedRefreshTimer.restart();
    }
}
