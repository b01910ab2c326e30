/*
 * Shows the popup for restoring the main base's health, opened by a ShowRestoreBasePopupEvent that
 * carries the current health rate and the seconds until health is full. If the selected map still
 * has its free restore, the free button dispatches a full restore and marks it used. Otherwise a
 * rewarded-video button is driven by RewardedButtonHelper, and a rewarded close dispatches the
 * same full restore. Each frame, update counts down the time label and lets the helper poll ad
 * availability.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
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
import lv.yarr.defence.screens.game.common.HudProgressBar;
import lv.yarr.defence.screens.game.events.RestoreBaseHpEvent;
import lv.yarr.defence.screens.game.events.ShowRestoreBasePopupEvent;
import lv.yarr.defence.utils.TimeFormatUtil;

public class RestoreBasePopupViewController extends LmlViewController implements EventHandler {

    @LmlActor Button btnFreeRestore;
    @LmlActor Button btnRestore;
    @LmlActor Label restoreLabelContent;
    @LmlActor HudProgressBar hpBar;
    @LmlActor Container restoreBtnLoadingContent;
    @LmlActor Image restoreBtnLoadingIndicator;
    @LmlActor Container restoreBtnReadyContent;

    private final GameContext ctx;
    private final HudController hud;

    private Actor root;
    /**
     * Seconds left until health is full, reduced by the frame delta in update; at zero or below
     * the label is hidden.
     */
    private float restoreInSeconds;
    /**
     * Created only when no free restore is available, and cleared on hide.
     */
    private RewardedButtonHelper rewardedHelper;

    public RestoreBasePopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group contentRoot) {
        super.initialize(contentRoot);
        ctx.getEvents().addHandler(this, ShowRestoreBasePopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof ShowRestoreBasePopupEvent) {
            show((ShowRestoreBasePopupEvent) eventInfo);
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction void hide() {
        if (!isShown()) return;
        hud.removePopup(root);
        root = null;
        rewardedHelper = null;
    }

    @LmlAction void onRestoreClick() {
        // Hiding the button blocks repeat clicks while the video runs, and it also stops the
        // helper, whose update and refreshState act only on a visible button.
        btnRestore.setVisible(false);
        Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
            @Override
            public void onVideoClosed(boolean rewarded) {
                // The video closes later, so the popup may already be hidden or disposed; if it
                // is, the result is ignored.
                if (!isShown()) return;
                if (rewarded) {
                    // 1f asks for full health; an unrewarded close only hides the popup.
                    RestoreBaseHpEvent.dispatch(ctx.getEvents(), 1f);
                    GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.RESTORE_MAIN_BASE_HP);
                }
                hide();
            }
        }, rewardedHelper.getPlacement());
    }

    @LmlAction void onFreeRestoreClick() {
        // Checked again at click time; without a free restore the popup just closes.
        if (hasFreeRestore()) {
            RestoreBaseHpEvent.dispatch(ctx.getEvents(), 1f);
            ctx.getData().getSelectedMapData().setFreeHPUsed();
        }
        hide();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Once the value drops to zero or below, one last updateRestoreLabel hides the label and
        // counting stops.
        if (restoreInSeconds > 0) {
            restoreInSeconds -= delta;
            updateRestoreLabel();
        }

        // Update rewarded buttons
        if (rewardedHelper != null && isShown()) {
            rewardedHelper.update(delta);
        }
    }

    @LmlAction Actor createProgressBar() {
        HudProgressBar bar = new HudProgressBar(ctx, "hpbar-back", "hpbar-progress0", "game-hud", 600f);
        bar.setProgress(0);
        bar.setProgressBarOffset(11, 18);
        return bar;
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        hide();
    }

    private void show(ShowRestoreBasePopupEvent event) {
        if (isShown()) return;

        // Set on the parser before parsing, so the template can lay out the free or the rewarded
        // variant.
        lmlParser.getData().addArgument("hasFreeRestore", hasFreeRestore());

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-restore-base.lml"));

        // Built after parsing, so the @LmlActor widgets passed in belong to this template.
        if (!hasFreeRestore()) {
            rewardedHelper = new RewardedButtonHelper(btnRestore, restoreBtnLoadingContent,
                    restoreBtnLoadingIndicator, restoreBtnReadyContent, "ad_rewarded_restore_base");
            rewardedHelper.refreshState();
        }

        hpBar.setProgress(event.getBaseHpRate());

        restoreInSeconds = event.getSecondsToFullHp();
        updateRestoreLabel();

        hud.addPopup(root, false);
        stage.setKeyboardFocus(root);
    }

    private boolean hasFreeRestore() {
        return ctx.getData().getSelectedMapData().hasFreeHPRestore();
    }

    private void updateRestoreLabel() {
        if (restoreInSeconds <= 0) {
            restoreLabelContent.setVisible(false);

        } else {
            restoreLabelContent.setVisible(true);
            // The float is truncated before formatting; for example, 125.7 seconds left is passed
            // as 125.
            restoreLabelContent.setText("Restore in " + TimeFormatUtil.formatTime((int) restoreInSeconds));
        }
    }

}
