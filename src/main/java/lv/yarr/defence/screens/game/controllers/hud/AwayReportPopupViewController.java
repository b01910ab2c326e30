/*
 * Shows a popup reporting money earned while away, opened by a ShowAwayReportPopupEvent on the
 * context's event bus. show parses the LML template, holds the game pause and sets up a
 * rewarded-ad button that can raise the reward. When a rewarded video closes with a reward, the
 * listener's reward grows, the label counts up to the new value and the claim container replaces
 * the double-reward container. hide releases the pause, removes the popup and calls the listener's
 * claim. A non-null root marks the shown state, and update drives the button helper only during
 * that state.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.actions.ActionsExt;
import com.soldatix.common.scene2d.actions.ChangeMoneyAction;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.common.RemoteConst;
import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowAwayReportPopupEvent;
import lv.yarr.defence.screens.game.systems.PauseSystem;

public class AwayReportPopupViewController extends LmlViewController implements EventHandler {
    private static final String TAG = AwayReportPopupViewController.class.getSimpleName();

    private final GameContext ctx;
    private final HudController hud;

    @LmlActor Actor claimContainer;
    @LmlActor Actor doubleContainer;
    @LmlActor Label lblMoneyAmount;
    @LmlActor Actor noThanksButton;
    @LmlActor Button btnDoubleReward;
    @LmlActor Container doubleMoneyReadyContent;
    @LmlActor Container doubleMoneyLoadingContent;
    @LmlActor Image imgDoubleMoneyLoadingIndicator;

    private Actor root;
    private RewardedButtonHelper rewardedButtonHelper;
    /**
     * Kept from show until hide, so the ad callback can reach the reward after the popup is closed
     * or replaced.
     */
    private ShowAwayReportPopupEvent.Listener listener;

    public AwayReportPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group rootGroup) {
        super.initialize(rootGroup);

        ctx.getEvents().addHandler(this, ShowAwayReportPopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams params) {
        if (eventInfo instanceof ShowAwayReportPopupEvent) {
            show((ShowAwayReportPopupEvent) eventInfo);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (isShown()) {
            rewardedButtonHelper.update(delta);
        }
    }

    /**
     * root is set in show and cleared in hide, so it doubles as the shown flag.
     */
    public boolean isShown() {
        return root != null;
    }

    private void show(ShowAwayReportPopupEvent event) {
        // A second event while the popup is open is ignored, and the first listener keeps the
        // popup.
        if (isShown()) return;
        listener = event.getListener();

        // Setup data
        lmlParser.getData().addArgument("amount", FormattingUtils.formatMoney(event.getListener().getRewardIncrease()));
        // These arguments are set before the template is parsed so the template can reference
        // them.
        lmlParser.getData().addArgument("mulLabel", "x" + RemoteConst.getInt("increaseAwayRewardMul"));

        // The pause is held under TAG and released under the same key in hide.
        ctx.getSystem(PauseSystem.class).holdPause(TAG);

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-away-report.lml"));
        hud.addPopup(root, false);
        stage.setKeyboardFocus(root);

        // The helper is built after parsing, because the @LmlActor fields it receives are filled
        // in by parseLmlTemplate.
        rewardedButtonHelper = new RewardedButtonHelper(
                btnDoubleReward,
                doubleMoneyLoadingContent,
                imgDoubleMoneyLoadingIndicator,
                doubleMoneyReadyContent,
                "ad_rewarded_away_double_reward");
        rewardedButtonHelper.refreshState();

        // Animating from 0 makes the label count up to the current reward when the popup opens.
        updateRewardLabel(true, 0);

        // The alpha is zeroed so the button appears only after the 2 s delay and the 1 s fade, 3 s
        // after opening.
        noThanksButton.setColor(noThanksButton.getColor().r, noThanksButton.getColor().g, noThanksButton.getColor().b, 0);
        noThanksButton.addAction(Actions.sequence(
                Actions.delay(2f),
                Actions.fadeIn(1f, Interpolation.sine)));

        switchRewardContainer(true);
    }

    public void switchRewardContainer(boolean showDouble) {
        claimContainer.setVisible(!showDouble);
        doubleContainer.setVisible(showDouble);
    }

    @LmlAction void onDoubleRewardClick() {
        // Hiding the button stops repeat taps while the video plays; it is shown again only if no
        // reward was granted.
        btnDoubleReward.setVisible(false);
        Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
            @Override
            public void onVideoClosed(boolean rewarded) {
                // The popup may have been hidden while the video played; then there is nothing to
                // increase.
                if (listener == null) return;
                if (rewarded) {
                    // The old value is read before increaseReward so the animation runs from the
                    // old amount to the new one.
                    double oldReward = listener.getReward();
                    listener.increaseReward();
                    updateRewardLabel(true, oldReward);

                    GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.IDLE_INCOME);
                    switchRewardContainer(false);
                } else {
                    btnDoubleReward.setVisible(true);
                    rewardedButtonHelper.refreshState();
                }
            }
        }, rewardedButtonHelper.getPlacement());
    }

    @LmlAction
    void onClaimClick() {
        hide();
    }

    @LmlAction void hide() {
        if (!isShown()) return;

        // Release pause
        ctx.getSystem(PauseSystem.class).releasePause(TAG);

        hud.removePopup(root);
        root = null;
        rewardedButtonHelper = null;

        // claim runs after the view state is cleared, and a later hide returns early because
        // isShown is then false.
        listener.claim();
        listener = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        // Hiding here releases the pause and claims the reward if the popup is still open at
        // dispose time.
        hide();
    }

    private void updateRewardLabel(boolean animate, double prevReward) {
        if (animate) {
            animateRewardChange(prevReward, listener.getReward());
        } else {
            // A running count-up is cleared first so it cannot overwrite the text set here.
            lblMoneyAmount.clearActions();
            lblMoneyAmount.setText("+" + FormattingUtils.formatMoney(listener.getReward()));
        }
    }

    private void animateRewardChange(double from, double to) {
        ChangeMoneyAction action = ActionsExt.changeMoneyWithSound(FormattingUtils.formatter, from, to, ctx);
        // Clearing first keeps only one count-up running on the label.
        lblMoneyAmount.clearActions();
        lblMoneyAmount.addAction(action);
    }
}
