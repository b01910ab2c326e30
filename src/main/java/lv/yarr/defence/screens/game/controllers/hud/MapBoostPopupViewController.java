/*
 * Shows the boost popup for the selected map, where the player extends that map's boost timer by
 * watching a rewarded video, spending premium currency, or using a free boost. show sets LML
 * arguments, parses the template (which fills the @LmlActor fields and calls createProgressBar),
 * sets up the rewarded-button helper, and fills in the time and button state. While the popup is
 * shown, update refreshes the remaining time every frame. The inner BoostController reads and
 * writes the boost time on the selected MapData, caps it at the maximum, saves state, and updates
 * the buttons.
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
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.HudDoubleProgressBar;
import lv.yarr.defence.screens.game.events.ShowMapBoostPopupEvent;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.utils.TimeFormatUtil;

public class MapBoostPopupViewController extends LmlViewController implements EventHandler {
    private final GameContext ctx;
    private final HudController hud;
    private final BoostController boostController;

    private Actor root;
    /**
     * Created only when there is no free boost; it is null in that case and after hide, which is
     * why update checks it.
     */
    private RewardedButtonHelper rewardedHelper;

    /**
     * These fields are filled by id each time parseLmlTemplate runs in show, so they refer to the
     * actors of the most recently parsed template.
     */
    @LmlActor HudDoubleProgressBar boostTimeBar;
    @LmlActor Label lblTimeLeft;
    @LmlActor Label lblPrice;
    @LmlActor Button btnBoost;
    @LmlActor Button btnFreeBoost;
    @LmlActor Actor premiumButton;
    @LmlActor Container boostBtnReadyContent;
    @LmlActor Container boostBtnLoadingContent;
    @LmlActor Image boostBtnLoadingIndicator;

    public MapBoostPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
        this.boostController = new BoostController();
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);

        ctx.getEvents().addHandler(this, ShowMapBoostPopupEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ShowMapBoostPopupEvent) {
            show((ShowMapBoostPopupEvent) info);
        }
    }

    public boolean isShown() {
        return (root != null);
    }

    @LmlAction void hide() {
        if (!isShown()) return;

        hud.removePopup(root);
        root = null;
        rewardedHelper = null;
    }

    @LmlAction void onBoostClick() {
        Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
            @Override
            public void onVideoClosed(boolean rewarded) {
                if (!isShown()) return; // Ignore results arriving after the popup was closed.
                // The boost is applied only when the video ends with a reward; closing the video
                // early does nothing.
                if (rewarded) {
                    boostController.applyBoost();
                    GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.MAP_BOOST);
                }
            }
        }, rewardedHelper.getPlacement());
    }

    @LmlAction void onBoostPremiumClick() {
        // The price label set in show() uses the same MAP_BOOST_PREMIUM_COST.
        if (ctx.getLogic().haveEnoughPremiumCurrency(Const.MAP_BOOST_PREMIUM_COST)) {
            // The boost is applied and saved first, and then the cost is spent; the check above
            // guarantees there is enough currency.
            boostController.applyBoost();
            GameLogicUtil.spendPremiumCurrency(Const.MAP_BOOST_PREMIUM_COST, AnalyticsEvents.PremiumSpend.Source.BUY_MAP_BOOST);
        } else {
            // With too little currency, the popup is closed and the shop is opened instead.
            hide();
            ShowShopPopupEvent.dispatch(ctx.getEvents());
        }
    }

    @LmlAction void onFreeBoostClick() {
        if (boostController.hasFreeBoost()) {
            boostController.applyBoost();
            // Clearing the flag and saving means the free boost cannot be used again after a
            // reload.
            ctx.getData().getSelectedMapData().setHasFreeBoost(false);
            ctx.getLogic().saveCommonState(false);
        }
    }

    private void updateButtonVisibility() {
        // Both paid boost buttons are hidden once less than BOOST_REASON_TIME_THRESHOLD of
        // headroom remains; the free-boost button is not changed here.
        btnBoost.setVisible(boostController.noReasonToBoost() ? false : true);
        premiumButton.setVisible(boostController.noReasonToBoost() ? false : true);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // update runs every frame even while the popup is hidden; this guard keeps it from writing
        // to the actors of a closed popup.
        if (isShown()) {
            updateTimeLeft();

            if (rewardedHelper != null) rewardedHelper.update(delta);
        }
    }

    /**
     * Called from the template while it is parsed and becomes boostTimeBar. The back offset rate
     * is default duration divided by max, so a 4 h boost with a 12 h cap would give 1/3.
     */
    @LmlAction Actor createProgressBar() {
        HudDoubleProgressBar bar = new HudDoubleProgressBar(ctx, "pu-boost-bar-back", "pu-boost-bar-progress0", "pu-boost-bar-progress1", "game-hud", 850f);
        bar.setProgress(0f);
        bar.setProgressBarOffset(4f, 5f);
        bar.setBackProgressOffsetRate(boostController.getBoostDefaultDuration() / boostController.getMaxBoostTime());
        return bar;
    }

    @Override
    public void dispose() {
        super.dispose();
        ctx.getEvents().removeHandler(this);
        hide();
    }

    private void show(ShowMapBoostPopupEvent event) {
        if (isShown()) return;

        // Arguments have to be registered before parseLmlTemplate so the template can read them.
        LmlData data = lmlParser.getData();
        data.addArgument("hasFreeBoost", boostController.hasFreeBoost());
        data.addArgument("profitRate", "x2");
        data.addArgument("idleProfitRate", "x2");

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-map-boost.lml"));

        // The rewarded helper exists only on the paid path; refreshState sets up its initial ready
        // or loading content.
        if (!boostController.hasFreeBoost()) {
            rewardedHelper = new RewardedButtonHelper(btnBoost, boostBtnLoadingContent, boostBtnLoadingIndicator, boostBtnReadyContent, "ad_rewarded_map_boost");
            rewardedHelper.refreshState();
        }

        // Time and button visibility are set before the popup is added, so the first frame already
        // shows current values.
        updateTimeLeft();
        updateButtonVisibility();
        hud.addPopup(root, false);
        stage.setKeyboardFocus(root);

        lblPrice.setText("" + Const.MAP_BOOST_PREMIUM_COST);
    }

    private void updateTimeLeft() {
        float timeLeft = boostController.getBoostTimeLeft();
        // The remaining seconds are truncated to int for the label; the bar shows left divided by
        // max, so 3600 of 7200 gives 0.5.
        lblTimeLeft.setText(TimeFormatUtil.formatTime((int) timeLeft));
        boostTimeBar.setProgress(timeLeft / boostController.getMaxBoostTime());
    }

    private class BoostController {

        /**
         * 90 * 60 = 5400 seconds, the 90 minutes described below.
         */
        private static final float BOOST_REASON_TIME_THRESHOLD = 90 * 60;


        /**
         * Checks if it makes sense to boost a map.
         * @return Returns true when less than 90 minutes remain until the maximum boost time is reached.
         */
        public boolean noReasonToBoost() {
            // Example: with max 7200 and 2000 left, the headroom is 5200, which is below 5400, so
            // this returns true.
            return ((getMaxBoostTime() - getBoostTimeLeft()) < BOOST_REASON_TIME_THRESHOLD);
        }

        public void applyBoost() {
            MapData mapData = ctx.getData().getSelectedMapData();
            // Adds one default duration and caps the result at the max; for example, 5000 left
            // plus 3600 with a 7200 cap gives 7200.
            mapData.setBoostTimeLeft(Math.min(mapData.getBoostTimeLeft() + getBoostDefaultDuration(), getMaxBoostTime()));
            ctx.getLogic().saveCommonState(false);
            // Visibility is refreshed because the added time can drop the headroom below the
            // threshold and hide the buttons.
            updateButtonVisibility();
        }

        public float getBoostTimeLeft() {
            return ctx.getData().getSelectedMapData().getBoostTimeLeft();
        }

        public float getBoostDefaultDuration() { return Const.MAP_BOOST_DURATION; }

        public float getMaxBoostTime() { return Const.MAX_MAP_BOOST_DURATION; }

        public boolean hasFreeBoost() {
            return false;
        }

    }
}
