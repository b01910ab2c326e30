/*
 * Drives one upgrade entry in the technology popup: it shows a locked, unlock-able, in-research or
 * unavailable state, with unlock, ad speedup and premium-complete actions. The constructor parses
 * the item template, wraps the research indicator image in a radial drawable, and calls updateView
 * once. After that, updateView is called for state changes, update refreshes the countdown every
 * frame while research runs, and a repeating timer re-checks whether the rewarded ad is loaded.
 * Each action writes to upgradeData and persists it through saveTechnology on the owning
 * technology.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.Timer;
import com.soldatix.common.lml.LmlUtils;
import com.soldatix.common.scene2d.RadialDrawable;
import com.soldatix.common.scene2d.ShrinkContainer;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.defence.App;
import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.utils.Animations;
import lv.yarr.defence.utils.TimeFormatUtil;

public class TechnologyUpgradeItemViewController extends LmlViewController implements Timer.Listener {

	@LmlActor Button btnUnlock;
	@LmlActor Button btnSpeedup;

	@LmlActor Image imgUpgradeBack;
	@LmlActor Image imgUpgradeBackDisabled;
	@LmlActor Image imgUpgradeIcon;
	@LmlActor Image imgUpgradeIconDisabled;
	@LmlActor Image imgDoubleMoneyLoadingIndicator;
	@LmlActor Image imgResearchIndicator;

	@LmlActor Label lblUpgradeTitle;
	@LmlActor Label btnUnlock2ndLine;
	@LmlActor ShrinkContainer btnUnlock2ndLineContainer;
	@LmlActor Label lblResearchTime;
	@LmlActor Label lblCompletePremiumPrice;

	@LmlActor Stack loadingStack;
	@LmlActor Stack contentStack;
	@LmlActor Actor unlockContainer;
	@LmlActor Actor speedupContainer;
	@LmlActor Actor speedupContentAccelerate;
	@LmlActor Actor speedupContentComplete;

	private final GameContext ctx;
	final UpgradeData upgradeData;
	private final TechnologyData technologyData;
	/**
	 * Fires onTimeUp, which re-polls ad availability and restarts the timer, so the check repeats
	 * for the item's lifetime.
	 */
	private final Timer speedupButtonRefreshTimer;
	private final RadialDrawable researchIndicator;
	/**
	 * Set by dispose so a rewarded-video callback that arrives after disposal does nothing.
	 */
	private boolean disposed;
	/**
	 * When true, the unlock button stays disabled even if the research and level checks pass. It
	 * takes effect at the next updateUnlockButton.
	 */
	private boolean forceLock = false;
	/**
	 * Cached by updateResearchView and charged by onCompletePremiumClick. It is only meaningful
	 * while the upgrade is in research.
	 */
	private int premiumCompleteResearchPrice;

	final Actor root;

	public TechnologyUpgradeItemViewController(GameContext ctx, HudController hudController,
											   TechnologyData technologyData, UpgradeData upgradeData,
											   String imageName, String title) {
		super(hudController.getViewControllers(), hudController.getLmlParser());

		this.ctx = ctx;
		this.technologyData = technologyData;
		this.upgradeData = upgradeData;
		speedupButtonRefreshTimer = new Timer();
		speedupButtonRefreshTimer.start(1, this);

		// The arguments must be added before parsing so the template can resolve the icon and
		// title references.
		LmlData lmlData = lmlParser.getData();
		lmlData.addArgument("ic-upgrade", imageName);
		lmlData.addArgument("upgradeTitle", title);

		root = LmlUtils.parseLmlTemplate(lmlParser, this, true,
				Gdx.files.internal("lml/game-hud/popup/technology/pu-technology-upgrade-item.lml"));

		// Requires the template to give imgResearchIndicator a TextureRegionDrawable, or this cast
		// throws. The radial drawable reuses that region and fills clockwise from the top.
		researchIndicator = new RadialDrawable(((TextureRegionDrawable) imgResearchIndicator.getDrawable()).getRegion());
		imgResearchIndicator.setDrawable(researchIndicator);
		researchIndicator.setStartAngle(RadialDrawable.StartAngle.TOP);
		researchIndicator.setClockwiseDirection(true);

		imgDoubleMoneyLoadingIndicator.setOrigin(Align.center);
		imgDoubleMoneyLoadingIndicator.addAction(Animations.getRotationAnimation());

		updateView();
	}

	@Override
	public void initialize(Group rootActor) {
		super.initialize(rootActor);
	}

	@Override
	public void dispose() {
		disposed = true;
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		// During research the countdown, progress arc, price and speedup content are refreshed
		// every frame, and the ad-loaded check runs only through the timer.
		if (upgradeData.getResearchState() == ResearchState.IN_RESEARCH) {
			updateResearchView();
			updateSpeedupButtonContent();
		}
		speedupButtonRefreshTimer.update(delta);
	}

	public void onCoinsChanged() {
		// Only a locked upgrade shows the unlock button, so other states skip the refresh.
		if (upgradeData.getResearchState() == ResearchState.LOCKED) {
			updateUnlockButton();
		}
	}

	@LmlAction
	void onUnlockClick() {
		ctx.getLogic().research(upgradeData, 0.0);
		Ads.showInterstitialAd(ctx, "ad_interstitial_technology_item_unlock");
	}

	@LmlAction
	void onSpeedupClick() {
		Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
			@Override
			public void onVideoClosed(boolean completeFinished) {
				// The item may have been disposed while the video played, and only a fully watched
				// video grants the speedup.
				if (disposed) return;
				if (completeFinished) {
					speedupResearch();
					GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.SPEED_UP_TECH);
				}
			}
		}, "ad_rewarded_technology_item_speedup");
	}

	void updateView() {
		boolean showUnlockBtn, showResearchIndicator, showControlsContainer, showSpeedupBtn;
		boolean isTechAvailable = technologyData.getResearchState() == ResearchState.UNLOCKED;
		// While the parent technology is not UNLOCKED, the item is greyed out and every control is
		// hidden, whatever the upgrade's own state.
		if (!isTechAvailable) {
			showUnlockBtn = false;
			showResearchIndicator = false;
			showControlsContainer = false;
			showSpeedupBtn = false;
			imgUpgradeBack.setVisible(false);
			imgUpgradeBackDisabled.setVisible(true);
			imgUpgradeIcon.setVisible(false);
			imgUpgradeIconDisabled.setVisible(true);
			lblUpgradeTitle.setColor(Color.LIGHT_GRAY);
			btnUnlock.setVisible(showUnlockBtn);
			lblResearchTime.setVisible(showResearchIndicator);
			imgResearchIndicator.setVisible(showResearchIndicator);
			unlockContainer.setVisible(showControlsContainer);
			speedupContainer.setVisible(showSpeedupBtn);
		} else {
			imgUpgradeIcon.setVisible(true);
			imgUpgradeIconDisabled.setVisible(false);
			lblUpgradeTitle.setColor(Color.WHITE);

			// Locked shows the unlock controls, in-research shows the timer, arc and speedup, and
			// any other state shows none of them. The background turns disabled only when locked.
			boolean isLocked = upgradeData.getResearchState() == ResearchState.LOCKED;
			boolean isInResearch = upgradeData.getResearchState() == ResearchState.IN_RESEARCH;

			showUnlockBtn = isLocked;
			showControlsContainer = showUnlockBtn;
			showResearchIndicator = isInResearch;
			showSpeedupBtn =  isInResearch;

			imgUpgradeBack.setVisible(!isLocked);
			imgUpgradeBackDisabled.setVisible(isLocked);

			btnUnlock.setVisible(showUnlockBtn);
			unlockContainer.setVisible(showControlsContainer);
			if (showUnlockBtn) updateUnlockButton();
			lblResearchTime.setVisible(showResearchIndicator);
			imgResearchIndicator.setVisible(showResearchIndicator);
			speedupContainer.setVisible(showSpeedupBtn);
			if (showSpeedupBtn) updateResearchView();
		}
		// Runs in both branches, so the speedup button and its ad-loading stack always match the
		// current state.
		updateSpeedupButton();
	}

	@LmlAction
	void onCompletePremiumClick() {
		// If the player can pay, research is finished by zeroing the time left and saving.
		// Otherwise the technology popup closes and the shop opens instead.
		if (ctx.getLogic().haveEnoughPremiumCurrency(premiumCompleteResearchPrice)) {
			upgradeData.setResearchTimeLeft(0f);
			ctx.getLogic().saveTechnology(technologyData);
			GameLogicUtil.spendPremiumCurrency(premiumCompleteResearchPrice, AnalyticsEvents.PremiumSpend.Source.SPEEDUP_TECH);
			GameAnalyst.logTechnologyItemResearchCompletedForPremium(technologyData.getTechnology());
		} else {
			ctx.getSystem(HudController.class).getViewControllers()
					.get(TechnologyPopupViewController.class).hide();
			ShowShopPopupEvent.dispatch(ctx.getEvents());
		}
	}

	public void updateUnlockButton() {
		// The button is shown only when getTechnologiesData reports research as available, and its
		// disabled state is updated only in that case.
		boolean enoughCoins = ctx.getData().getTechnologiesData().isResearchAvailable();
		int requiredTechLevel = GameMath.evalRequiredTechLevelForUpgrade(technologyData, upgradeData);
		// For example, a required level of 3 against a current level of 2 disables the button and
		// shows the "Level 3" line. A current level of 3 enables it and hides the line.
		boolean correctTechLevel = technologyData.getCurrentLevel() >= requiredTechLevel;

		if (enoughCoins) {
			btnUnlock.setDisabled(forceLock || !correctTechLevel);
		}
		btnUnlock.setVisible(enoughCoins);

		btnUnlock2ndLine.setText("Level " + requiredTechLevel);
		btnUnlock2ndLineContainer.setVisible(!correctTechLevel);
	}

	private void updateSpeedupButton() {
		btnSpeedup.setVisible(isSpeedupVisible());
		updateSpeedupButtonContent();

		// Shows a loading spinner instead of the button content until the rewarded ad is loaded.
		// The timer polls this again each time it fires.
		boolean speedupAdLoaded = App.inst().getActionResolver().getAds().isRewardedLoaded("ad_rewarded_technology_item_speedup");
		loadingStack.setVisible(!speedupAdLoaded);
		contentStack.setVisible(speedupAdLoaded);
	}

	private void updateSpeedupButtonContent() {
		if (btnSpeedup.isVisible()) {
			// When one speedup would end the research, the button shows its complete content
			// instead of its accelerate content.
			boolean showCompleteSpeedup = upgradeData.getResearchTimeLeft() <= Const.RESEARCH_SPEEDUP_TIME_AMOUNT;
			speedupContentAccelerate.setVisible(!showCompleteSpeedup);
			speedupContentComplete.setVisible(showCompleteSpeedup);
		}
	}

	private void updateResearchView() {
		// Time is rounded up, so 0.2 left still shows as 1.
		lblResearchTime.setText(TimeFormatUtil.formatTime(MathUtils.ceil(upgradeData.getResearchTimeLeft())));

		// Progress is the elapsed share of the total time. For example, a total of 100 with 25
		// left gives 0.75, which draws a 270 degree arc.
		float researchProgress = (upgradeData.getResearchTimeTotal() - upgradeData.getResearchTimeLeft()) /
				upgradeData.getResearchTimeTotal();
		researchIndicator.setAngle(360f * researchProgress);

		// The price is recomputed here so the premium click charges what the label shows.
		premiumCompleteResearchPrice = GameMath.evalPremiumPriceForItemResearchCompletion(upgradeData);
		lblCompletePremiumPrice.setText(FormattingUtils.formatMoney(premiumCompleteResearchPrice));
	}

	private void speedupResearch() {
		// Clamped at zero, so a speedup larger than the time left finishes the research instead of
		// going negative.
		float timeLeft = Math.max(upgradeData.getResearchTimeLeft() - Const.RESEARCH_SPEEDUP_TIME_AMOUNT, 0f);
		upgradeData.setResearchTimeLeft(timeLeft);
		ctx.getLogic().saveTechnology(technologyData);
	}

	/**
	 * Sets the remaining time directly and persists it, with no clamping.
	 */
	public void forceTimeLeft(float timeLeft) {
		upgradeData.setResearchTimeLeft(timeLeft);
		ctx.getLogic().saveTechnology(technologyData);
	}

	/**
	 * Requires both the parent technology to be unlocked and the upgrade to be in research,
	 * matching updateView's speedup condition.
	 */
	private boolean isSpeedupVisible() {
		return technologyData.getResearchState() == ResearchState.UNLOCKED &&
				upgradeData.getResearchState() == ResearchState.IN_RESEARCH;
	}

	@Override
	public void onTimeUp() {
		updateSpeedupButton();
		// Restarting after each tick makes the one-shot timer repeat.
		speedupButtonRefreshTimer.restart();
	}

	public void setForceLock(boolean forceLock) {
		this.forceLock = forceLock;
	}
}
