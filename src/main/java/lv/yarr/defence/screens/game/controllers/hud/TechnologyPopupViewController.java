/*
 * Builds and runs the technology popup. It has a hall-upgrade panel with a research timer and ad
 * or premium speedups, plus one row per technology. Each row shows its research state, an
 * element-based unlock or upgrade button and child rows for its upgrades. show() parses the outer
 * template, wires the hall panel, then creates a TechnologyItemViewController per technology;
 * hide() tears all of it down, so each show rebuilds from current game data. While shown, update()
 * advances every row, redraws the hall countdown and ticks a one-second timer that re-polls
 * rewarded ad availability. The show-only, available-only and hide-all settings must be set before
 * show() because rows read them when built.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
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
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.data.events.CoinsAmountChangedEvent;
import lv.yarr.defence.data.events.ElementsAmountChangedEvent;
import lv.yarr.defence.data.events.HallUpgradeCompleteEvent;
import lv.yarr.defence.data.events.HallUpgradeResearchEvent;
import lv.yarr.defence.data.events.PremiumCurrencyAmountChangedEvent;
import lv.yarr.defence.data.events.TechResearchAvailabilityChangedEvent;
import lv.yarr.defence.data.events.TechnologyLevelChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.HudHeaderController;
import lv.yarr.defence.screens.game.common.HudProgressBar;
import lv.yarr.defence.screens.game.common.UnlockButtonController;
import lv.yarr.defence.screens.game.data.events.HideTechPremiumSpeedupChangedEvent;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.utils.Animations;
import lv.yarr.defence.utils.TimeFormatUtil;

/**
 * Top-level popup controller; it handles events from both the game bus and the application bus and
 * acts as the listener of its own refresh timer.
 */
public class TechnologyPopupViewController extends LmlViewController implements EventHandler, Timer.Listener {
	/**
	 * Key passed to both addSpecialPopup and removeSpecialPopup, so the HUD matches the popup it
	 * added with the one it removes.
	 */
	public static final String POPUP_TAG = TechnologyPopupViewController.class.getSimpleName();

	@LmlActor Group header;
	@LmlActor Actor headerCloseButton;
	/**
	 * Table that addItem appends technology rows to, one row each with 25 px bottom padding.
	 */
	@LmlActor Table itemHolder;
	@LmlActor ScrollPane scrollPane;

	// Hall upgrade
	@LmlActor Button hallUpgradeBtn;
	@LmlActor ShrinkContainer hallUpgradeBtnContainer;
	@LmlActor Label hallLvlLabel;
	@LmlActor Label hallLvlLabelResearch;
	@LmlActor Label hallUpgradeReqDesc2;

	@LmlActor Actor hallUpgradeReqTable;
	@LmlActor Actor upgradeHallTable;
	@LmlActor Actor upgradeHallInProgressTable;
	@LmlActor Image timerFront;

	// Timer stuff
	private RadialDrawable timerFrontRadial;
	@LmlActor Label timerLabel;

	@LmlActor Button btnHallAdSpeedup;
	@LmlActor Button btnHallPremiumSpeedup;
	@LmlActor Label lblCompletePremiumPrice;
	@LmlActor Actor hallSpeedupContentAccelerate;
	@LmlActor Actor hallSpeedupContentComplete;
	@LmlActor Image imgDoubleMoneyLoadingIndicator;
	/**
	 * Swapped by updateHallSpeedUpButtonView: the loading stack shows until the hall speedup
	 * rewarded ad reports loaded, then the content stack replaces it.
	 */
	@LmlActor Stack loadingStack;
	@LmlActor Stack contentStack;

	/**
	 * One controller per built technology row, keyed by technology; addItem fills it during show()
	 * and hide() empties it, so the find methods treat an empty map as "popup not built".
	 */
	private final ArrayMap<Technology, TechnologyItemViewController> itemViewControllers = new ArrayMap<>();
	private final GameContext ctx;
	private final HudController hud;
	private UnlockButtonController hallBtnController;
	private HudHeaderController headerController;
	private Actor root;
	/**
	 * When set, show() disables flick scrolling and update() pins the scroll position to the top
	 * every frame; hide() clears it.
	 */
	private boolean preventScrollY;
	/**
	 * True only after the delayed tutorial task actually attached the arrow to the hall button;
	 * used to move the arrow each frame and to stop it on hide or when the notice no longer
	 * applies.
	 */
	private boolean hallUpgradeNoticeShown;

	/**
	 * Created once, started in show() with a one-second period and ticked only while shown;
	 * onTimeUp restarts it, giving a once-per-second re-check of ad availability.
	 */
	private final Timer hallUpgradeRefreshTimer;
	/**
	 * When non-null, show() builds only this technology's row instead of the full list.
	 */
	private Technology showOnlyTech;
	/**
	 * When non-null, the element buttons and upgrade rows of every other technology are disabled
	 * or force-locked, while their rows still appear.
	 */
	private Technology availableOnlyTech;
	/**
	 * When true, show() builds no technology rows, leaving only the hall panel.
	 */
	private boolean hideAllTech;

	/**
	 * Premium price last computed in update() while the hall is researching; the
	 * complete-with-premium click charges this cached value rather than recomputing it.
	 */
	private int premiumCompleteResearchPrice;

	/**
	 * Shares the parent HUD's view-controller registry and LML parser; the refresh timer is
	 * created here but started only when the popup is shown.
	 */
	public TechnologyPopupViewController(GameContext ctx, HudController parentController) {
		super(parentController.getViewControllers(), parentController.getLmlParser());
		this.ctx = ctx;
		this.hud = parentController;
		hallUpgradeRefreshTimer = new Timer();
	}


	@Override
	public void initialize(Group sceneRoot) {
		// Only the show request is subscribed here on the game bus; the coin and hall
		// subscriptions are added in show() and dropped in hide().
		super.initialize(sceneRoot);
		ctx.getEvents().addHandler(this, ShowTechnologyPopupEvent.class);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Nothing advances while hidden, since the actors and the radial drawable exist only
		// between show() and hide().
		if (isShown()) {
			for (int i = 0; i < itemViewControllers.size; i++) {
				itemViewControllers.getValueAt(i).update(delta);
			}

			// The hall countdown, premium price and speedup content are refreshed only while the
			// hall upgrade is researching.
			if (ctx.getData().getTechnologiesData().isHallUpgradeInResearchState()) {
				float hallResearchProgress = ctx.getData().getTechnologiesData().getResearchProgress();
				float hallResearchLeftSec = ctx.getData().getTechnologiesData().getHallResearchTimeLeftSec();

				// The angle shrinks as the research progresses: progress 0.25 gives (1 - 0.25) *
				// 360 = 270 degrees. The cap at 359.64 keeps the value just under a full 360 at
				// the very start.
				timerFrontRadial.setAngle(Math.min(359.64f, (1f - hallResearchProgress) * 360));
				timerLabel.setText(getTimeLeftString(hallResearchLeftSec));

				// Recomputed every frame so the label and the premium click both use the price for
				// the current remaining time.
				premiumCompleteResearchPrice = getHallPremiumSpeedupPrice();
				lblCompletePremiumPrice.setText(FormattingUtils.formatMoney(premiumCompleteResearchPrice));
				updateHallSpeedUpButtonContent(hallResearchLeftSec);
			}

			if (hallUpgradeNoticeShown) {
				// Keeps the tutorial arrow following the hall button every frame while the notice
				// is shown.
				hud.getTopHud().getTutorialHelper().updateArrowPosition(hallUpgradeBtn);
			}

			if (preventScrollY) {
				scrollPane.setScrollY(0);
			}

			// Ticked after the per-frame UI refresh, so onTimeUp works on this frame's state.
			hallUpgradeRefreshTimer.update(delta);
		}
	}

	/**
	 * Converts the remaining hall research seconds to minutes before pricing; for example, 900 s
	 * left becomes 15 minutes passed to GameMath.
	 */
	public int getHallPremiumSpeedupPrice() {
		final float secondLeft = ctx.getData().getTechnologiesData().getHallResearchTimeLeftSec();
		final float minutesLeft = secondLeft / 60f;
		return GameMath.evalPremiumSpeedupHallUpgrade(minutesLeft);
	}

	public double getHallUpgradePrice() {
		// Priced from the current hall level in the technologies data, not the next one.
		return GameMath.evalHallUpgradePrice(ctx.getData().getTechnologiesData().getHallUpgradeLevel());
	}

	/**
	 * Shows the ad speedup button only while the hall is researching, then swaps the loading
	 * spinner and the button content depending on whether the hall speedup rewarded ad is loaded.
	 */
	private void updateHallSpeedUpButtonView() {
		final boolean hallInResearchState = ctx.getData().getTechnologiesData().isHallUpgradeInResearchState();
		btnHallAdSpeedup.setVisible(hallInResearchState);
		if (btnHallAdSpeedup.isVisible()) {
			updateHallSpeedUpButtonContent(ctx.getData().getTechnologiesData().getHallResearchTimeLeftSec());
		}

		boolean loaded = App.inst().getActionResolver().getAds().isRewardedLoaded("ad_rewarded_hall_speedup");
		loadingStack.setVisible(!loaded);
		contentStack.setVisible(loaded);
	}

	/**
	 * At 30 * 60 = 1800 s or less, one rewarded speedup (which removes 1800 s) would end the
	 * research, so the "complete" content replaces "accelerate". A hidden button is left
	 * untouched.
	 */
	private void updateHallSpeedUpButtonContent(float timeLeft) {
		if (btnHallAdSpeedup.isVisible()) {
			boolean completePremium = timeLeft <= 30 * 60;
			hallSpeedupContentAccelerate.setVisible(!completePremium);
			hallSpeedupContentComplete.setVisible(completePremium);
		}
	}

	/**
	 * Prints whole hours and minutes, and seconds only when under an hour. 3725 s gives "1h 2m "
	 * with a trailing space and no seconds; 125 s gives "2m 5s"; 0 gives "0m 0s".
	 */
	public String getTimeLeftString(float timeLeft) {
		int hours = (int) (timeLeft / 3600);
		int minutes = (int) ((timeLeft % 3600) / 60);
		int seconds = (int) (timeLeft % 60);

		StringBuilder result = new StringBuilder();
		if (hours > 0) result.append(hours).append("h ");
		result.append(minutes).append("m ");
		if (hours <= 0) result.append(seconds).append("s");
		return result.toString();
	}

	@Override
	public void handle(EventInfo info, EventParams params) {
		if (info instanceof ShowTechnologyPopupEvent) {
			show();
		} else if (info instanceof CoinsAmountChangedEvent) {
			// Each row refreshes its own buttons first, then the hall button's enabled state is
			// re-evaluated against the new coin amount.
			for (int i = 0; i < itemViewControllers.size; i++) {
				itemViewControllers.getValueAt(i).onCoinsChanged();
			}
			updateHallUpgradeAvailability();
			if (hallUpgradeNoticeShown) {
				// Once the logic no longer asks for the hall upgrade notice after a coin change,
				// the tutorial arrow is removed.
				if (!ctx.getLogic().shouldReceiveHallUpgradeNotice()) {
					hud.getTopHud().getTutorialHelper().stopIntroducingActor(hallUpgradeBtn, true);
				}
			}
		} else if (info instanceof HallUpgradeCompleteEvent || info instanceof HallUpgradeResearchEvent) {
			// Starting or finishing a hall upgrade ends the tutorial hint and refreshes the whole
			// hall panel.
			if (hallUpgradeNoticeShown) {
				hud.getTopHud().getTutorialHelper().stopIntroducingActor(hallUpgradeBtn, true);
			}
			updateHallUpgradeData();
		}
	}

	public boolean isShown() {
		// The parsed root doubles as the shown flag: show() sets it and hide() clears it.
		return root != null;
	}

	/**
	 * Template action for a normal close, which also dispatches TechnologyPopupClosedEvent.
	 */
	@LmlAction
	public void hide() {
		hide(false);
	}

	@LmlAction
	void upgradeHall() {
		ctx.getLogic().startResearchHallUpgrade(getHallUpgradePrice());
		App.inst().getResearchSystem().updateHallResearchState();

		updateHallUpgradeData();
		updateHallSpeedUpButtonView();
	}

	@LmlAction
	void onHallResearchSpeedupClick() {
		// The listener can fire after the popup has closed, so it returns early when not shown;
		// only a true result grants the speedup and logs the reward.
		Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
			@Override
			public void onVideoClosed(boolean result) {
				if (!isShown()) return;
				if (result) {
					speedupHallResearch();
					GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.SPEED_UP_HALL);
				}
			}
		}, "ad_rewarded_hall_speedup");
	}

	/**
	 * Removes 30 minutes from the remaining hall time, clamped at zero: 2500 s left becomes 700 s
	 * and 1000 s becomes 0. The whole state is saved, then the research system re-evaluates and
	 * the panel is refreshed.
	 */
	private void speedupHallResearch() {
		float researchTimeLeft = Math.max(ctx.getData().getTechnologiesData().getHallResearchTimeLeftSec() - 30 * 60, 0);
		ctx.getData().getTechnologiesData().setHallUpgradeTime(researchTimeLeft);
		ctx.getLogic().saveWholeState(false);

		App.inst().getResearchSystem().updateHallResearchState();
		updateHallUpgradeData();
	}

	@LmlAction
	void onHallResearchCompletePremiumClick() {
		// Uses the price cached by update() and sets the remaining hall time to zero before the
		// research system re-evaluates. When premium currency is short, the popup closes and the
		// shop opens instead.
		if (ctx.getLogic().haveEnoughPremiumCurrency(premiumCompleteResearchPrice)) {
			ctx.getData().getTechnologiesData().setHallUpgradeTime(0);
			GameLogicUtil.spendPremiumCurrency(premiumCompleteResearchPrice, AnalyticsEvents.PremiumSpend.Source.SPEEDUP_HALL);
			GameAnalyst.logHallResearchCompletedForPremium();
			App.inst().getResearchSystem().updateHallResearchState();
			updateHallUpgradeData();
		} else {
			// Redirect player to the premium currency purchasing.
			hide();
			ShowShopPopupEvent.dispatch(ctx.getEvents());
		}
	}

	/**
	 * force skips the closed event and is used by dispose(). The tutorial arrow is stopped while
	 * the button still exists. The root is then removed from the HUD and nulled, handlers dropped,
	 * and the header and row controllers disposed, so the next show() rebuilds everything.
	 */
	private void hide(boolean force) {
		if (!isShown()) return;

		if (!force) TechnologyPopupClosedEvent.dispatch(ctx.getEvents());
		preventScrollY = false;

		if (hallUpgradeNoticeShown) {
			hud.getTopHud().getTutorialHelper().stopIntroducingActor(hallUpgradeBtn, true);
		}
		hallUpgradeNoticeShown = false;

		hud.removeSpecialPopup(root, POPUP_TAG);
		root = null;
		App.inst().getEvents().removeHandler(this);

		headerController.dispose();

		for (int i = 0; i < itemViewControllers.size; i++) {
			itemViewControllers.getValueAt(i).dispose();
		}
		itemViewControllers.clear();
	}

	@Override
	public void dispose() {
		super.dispose();
		ctx.getEvents().removeHandler(this);
		hide(true);

		for (int i = 0; i < itemViewControllers.size; i++) {
			itemViewControllers.getValueAt(i).dispose();
		}
		itemViewControllers.clear();
	}

	/**
	 * Read in show(); set it before showing to restrict the popup to one technology row.
	 */
	public void setShowOnlyTech(Technology showOnlyTech) {
		this.showOnlyTech = showOnlyTech;
	}

	public boolean isShowOnlyTech() {
		return showOnlyTech != null;
	}

	/**
	 * Read when rows and their upgrade rows are built and refreshed, so set it before show() for
	 * it to take effect.
	 */
	public void setAvailableOnlyTech(Technology availableOnlyTech) {
		this.availableOnlyTech = availableOnlyTech;
	}

	/**
	 * Read in show(); true skips building every technology row.
	 */
	public void setHideAllTech(boolean hideAllTech) {
		this.hideAllTech = hideAllTech;
	}

	/**
	 * Returns null when no rows are built. Otherwise the technology must have a row and the
	 * upgrade must belong to it, since the first lookup's result is dereferenced.
	 */
	public TechnologyUpgradeItemViewController findUpgradeViewController(Technology tech, UpgradeType upgrade) {
		if (itemViewControllers.size == 0) return null;
		return itemViewControllers.get(tech)
				.upgradeViewControllers.get(upgrade);
	}

	/**
	 * Returns null when no rows are built or when the technology has no row.
	 */
	public TechnologyItemViewController findUnlockViewController(Technology tech) {
		if (itemViewControllers.size == 0) return null;
		return itemViewControllers.get(tech);
	}

	/**
	 * Returns the element unlock or upgrade button of the technology's row; once rows exist, the
	 * technology must have one.
	 */
	public Actor findUpgradeButton(Technology technology) {
		if (itemViewControllers.size == 0) return null;
		return itemViewControllers.get(technology).btnTechElementsUpgrade;
	}

	/**
	 * Returns one upgrade row's unlock button; once rows exist, both the technology and the
	 * upgrade must be present.
	 */
	public Button findUpgradeButton(Technology technology, UpgradeType upgrade) {
		if (itemViewControllers.size == 0) return null;
		return itemViewControllers.get(technology).upgradeViewControllers
				.get(upgrade).btnUnlock;
	}

	public Button getHallUpgradeBtn() {
		return hallUpgradeBtn;
	}

	public Button getBtnHallPremiumSpeedup() {
		return btnHallPremiumSpeedup;
	}

	private void show() {
		if (isShown()) return;
		App.inst().getEvents().addHandler(this,
				CoinsAmountChangedEvent.class,
				HallUpgradeCompleteEvent.class,
				HallUpgradeResearchEvent.class);

		root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/technology/pu-technology.lml"));
		hud.addSpecialPopup(root, POPUP_TAG, true);
		// Gives the popup root keyboard focus so key events are delivered to it.
		stage.setKeyboardFocus(root);

		// The button controller must exist before updateHallUpgradeData, which sets its price and
		// its disabled state.
		hallBtnController = new UnlockButtonController(hallUpgradeBtn);
		updateHallUpgradeData();

		// Hook up header
		headerController = new HudHeaderController(header);

		// Hook up timers
		timerFrontRadial = new RadialDrawable(((TextureRegionDrawable)timerFront.getDrawable()).getRegion());
		// The template image must hold a TextureRegionDrawable. Its region is wrapped in a radial
		// drawable that starts at the top, runs counter-clockwise and sits at 0 degrees until
		// update() sets it.
		timerFront.setDrawable(timerFrontRadial);
		timerFrontRadial.setStartAngle(RadialDrawable.StartAngle.TOP);
		timerFrontRadial.setClockwiseDirection(false);
		timerFrontRadial.setAngle(0);
		// Begins the one-second ad availability polling that onTimeUp keeps restarting.
		hallUpgradeRefreshTimer.start(1f, this);

		// Rows are built in this fixed order; technologies flagged exclude are skipped inside
		// addItem.
		if (!hideAllTech) {
			if (showOnlyTech != null) {
				addItem(showOnlyTech);
			} else {
				addItem(Technology.WALL);
				addItem(Technology.HARVESTER);
				addItem(Technology.CANNON);
				addItem(Technology.FREEZE_CANNON);
				addItem(Technology.ROCKET_CANNON);
				addItem(Technology.LASER_CANNON);
				addItem(Technology.MULTIPLEXER);
				addItem(Technology.COLLATERAL_CANNON);
				addItem(Technology.DAMAGE_MULTIPLEXER);
			}
		}


		// Sets the initial ad speedup button state now rather than waiting for the first timer
		// tick.
		updateHallSpeedUpButtonView();

		GameAnalyst.logTechnologyScreenOpened();

		// The tutorial arrow is scheduled 0.2 s later. The task re-checks that the popup is still
		// shown and the notice still applies, since either can change during the delay.
		if (ctx.getLogic().shouldReceiveHallUpgradeNotice()) {
			com.badlogic.gdx.utils.Timer.schedule(new com.badlogic.gdx.utils.Timer.Task() {
				@Override
				public void run() {
					if (isShown() && ctx.getLogic().shouldReceiveHallUpgradeNotice()) {
						hud.getTopHud().getTutorialHelper().introducePopupActor(hallUpgradeBtn);
						hallUpgradeNoticeShown = true;
					}
				}
			}, 0.2f);
		}

		// Spins the loading indicator around its centre while the hall speedup ad is loading.
		imgDoubleMoneyLoadingIndicator.setOrigin(Align.center);
		imgDoubleMoneyLoadingIndicator.addAction(Animations.getRotationAnimation());

		// Flick scrolling is disabled only when preventScrollY() was called before show().
		if (preventScrollY) scrollPane.setFlickScroll(false);
	}

	/**
	 * Refreshes the hall panel from the technologies data. The price and the portal requirement
	 * text change only when a next hall upgrade exists; otherwise they keep their previous values.
	 */
	private void updateHallUpgradeData() {
		final boolean hallInResearchState = ctx.getData().getTechnologiesData().isHallUpgradeInResearchState();
		final int hallLvl = ctx.getData().getTechnologiesData().getHallUpgradeLevel();

		// Hall upgrade panel
		{
			hallLvlLabel.setText("HALL " + hallLvl + " LVL");

			if (ctx.getLogic().isHallNextHallUpgradeAvailable()) {
				hallBtnController.updatePrice(ctx.getLogic().evalHallUpgradePrice());
				hallUpgradeReqDesc2.setText(GameMath.evalHallUpgradeRequired(hallLvl) + " portals for next upgrade");
			}
			updateHallUpgradeAvailability();

			// The requirement table shows when an upgrade exists but its requirement is unmet; the
			// button container shows when it exists and is met; with no next upgrade both are
			// hidden.
			hallUpgradeReqTable.setVisible(!ctx.getLogic().isHallUpgradeRequirementMet() && ctx.getLogic().isHallNextHallUpgradeAvailable());
			hallUpgradeBtnContainer.setVisible(ctx.getLogic().isHallNextHallUpgradeAvailable() && ctx.getLogic().isHallUpgradeRequirementMet());

			// Upgrading state panel
			upgradeHallInProgressTable.setVisible(hallInResearchState);
			// The in-progress and idle tables never show together, and the research label names
			// the next level: at level 3 it reads "HALL 4 LVL".
			upgradeHallTable.setVisible(!hallInResearchState);
			hallLvlLabelResearch.setText("HALL " + (hallLvl + 1) + " LVL");
		}
	}

	/**
	 * Enables the hall button only when coins cover the controller's current price and the
	 * requirement is met; any other case disables it.
	 */
	private void updateHallUpgradeAvailability() {
		if (ctx.getLogic().haveEnoughCoins(hallBtnController.getPrice()) && ctx.getLogic().isHallUpgradeRequirementMet()) {
			hallBtnController.setDisabled(false);
		} else {
			hallBtnController.setDisabled(true);
		}
	}

	/**
	 * Skips excluded technologies. The row is added to the table, a new table row is started, and
	 * the controller is initialized with the scene root, which also initializes its upgrade rows.
	 */
	private void addItem(Technology technology) {
		if (technology.exclude) return;

		TechnologyItemViewController itemViewController = new TechnologyItemViewController(ctx, hud, technology);
		itemViewControllers.put(technology, itemViewController);
		itemHolder.add(itemViewController.root).padBottom(25);
		itemHolder.row();
		itemViewController.initialize(sceneRoot);
	}

	/**
	 * Ignored while hidden, since the header actor exists only after show().
	 */
	public void setCloseVisible(boolean visible) {
		if (isShown()) headerCloseButton.setVisible(visible);
	}

	public void preventScrollY() {
		preventScrollY = true;
	}

	/**
	 * Re-polls ad availability for the hall speedup button and restarts the timer for the next
	 * second.
	 */
	@Override
	public void onTimeUp() {
		updateHallSpeedUpButtonView();
		hallUpgradeRefreshTimer.restart();
	}

	/**
	 * One technology's row. Its constructor builds the template and upgrade rows, and it keeps
	 * lock state, research countdown, element progress and speedup buttons in step with research,
	 * currency, element and level events. As an inner class it reads the outer availableOnlyTech,
	 * hud and isShown().
	 */
	public class TechnologyItemViewController extends LmlViewController implements EventHandler, Timer.Listener {
		final Actor root;
		@LmlActor Stack loadingStack;
		@LmlActor Stack contentStack;
		@LmlActor Button btnTechElementsUpgrade;
		@LmlActor Button btnTechSpeedup;
		@LmlActor Button btnTechCompletePremium;
		@LmlActor Image imageElementVisual;
		@LmlActor Label techUpgradeBtnLbl;
		@LmlActor Label lblElementsProgress;
		@LmlActor Label lblCompletePremiumPrice;
		@LmlActor Label lblResearchTime;
		@LmlActor Image imgLockedTech;
		@LmlActor Image imgUnlockedTech;
		@LmlActor Actor speedupContentAccelerate;
		@LmlActor Actor speedupContentComplete;
		@LmlActor Image imgDoubleMoneyLoadingIndicator;
		@LmlActor Table upgradesItemHolder;
		@LmlActor HudProgressBar elementsProgressBar;
		@LmlActor Actor elementsProgressContainer;
		@LmlActor Actor rightSideButtons;
		@LmlActor Label currentLevel;

		/**
		 * Upgrade rows keyed by upgrade type, filled by the init methods in enum order.
		 */
		private final ArrayMap<UpgradeType, TechnologyUpgradeItemViewController> upgradeViewControllers = new ArrayMap<>();
		private final GameContext ctx;
		private final TechnologyData technologyData;
		/**
		 * Radial overlay on the unlocked image that shows the share of research time left.
		 */
		RadialDrawable researchIndicator;
		/**
		 * Started in the constructor with a one-second period but ticked only while the outer
		 * popup is shown.
		 */
		private final Timer speedupRewardedRefreshTimer;
		/**
		 * Computed once in the constructor and charged by onCompletePremiumClick.
		 */
		private double premiumCompleteResearchPrice;

		public TechnologyItemViewController(GameContext ctx, HudController parentController, Technology technology) {
			super(parentController.getViewControllers(), parentController.getLmlParser());
			this.ctx = ctx;

			// Resolves this row's data once; later event checks compare against this exact
			// instance.
			technologyData = ctx.getData().getTechnologiesData().getTechnologyData(technology);
			speedupRewardedRefreshTimer = new Timer();
			speedupRewardedRefreshTimer.start(1f, this);

			String techTitle, techDesc, techIcon;
			// Maps each technology to its title, description and icon base name; any technology
			// without a case throws, so a new technology needs one here.
			switch (technology) {
				case WALL:
					techTitle = "Wall";
					techDesc = "Allows you create certain paths for enemies";
					techIcon = "wall2x2";
					break;

				case HARVESTER:
					techTitle = "Gold producer";
					techDesc = "Generates coins";
					techIcon = "harvest";
					break;

				case MULTIPLEXER:
					techTitle = "Gold multiplexer";
					techDesc = "Increases revenue in all nearby Gold producers";
					techIcon = "station-harvest";
					break;

				case DAMAGE_MULTIPLEXER:
					techTitle = "Damage multiplexer";
					techDesc = "Increases damage of all nearby cannons";
					techIcon = "station-harvest";
					break;

				case CANNON:
					techTitle = "Cannon";
					techDesc = "Shoots enemies, dealing damage";
					techIcon = "cannon";
					break;

				case FREEZE_CANNON:
					techTitle = "Freeze cannon";
					techDesc = "Makes enemies move slower";
					techIcon = "cannon-freezer";
					break;

				case COLLATERAL_CANNON:
					techTitle = "Case-shot cannon";
					techDesc = "Shoots instantly every enemy in a range";
					techIcon = "tower";
					break;

				case LASER_CANNON:
					techTitle = "Laser";
					techDesc = "Shoots through enemies with a beam";
					techIcon = "laser-cannon";
					break;

				case ROCKET_CANNON:
					techTitle = "Rocket launcher";
					techDesc = "Damage enemies in area, increased damage against air-creeps";
					techIcon = "rocket-cannon";
					break;

				default:
					throw new IllegalStateException("Invalid technology: " + technology);
			}

			// Template arguments must be registered before parsing because the template reads
			// them; the icon becomes "pu-technology-<icon>" and "pu-technology-<icon>-disabled".
			LmlData lmlData = lmlParser.getData();
			lmlData.addArgument("lockedTechImage", "pu-technology-" + techIcon + "-disabled");
			lmlData.addArgument("unlockedTechImage", "pu-technology-" + techIcon);
			lmlData.addArgument("techTitle", techTitle);
			lmlData.addArgument("techDescription", techDesc);
			lmlData.addArgument("elementImage", technology.elementsVisualType.singleVisual);
			root = LmlUtils.parseLmlTemplate(lmlParser, this,
					true, Gdx.files.internal("lml/game-hud/popup/technology/pu-technology-item.lml"));

			// Hook up timers
			researchIndicator = new RadialDrawable(((TextureRegionDrawable)imgUnlockedTech.getDrawable()).getRegion());
			// The unlocked image's region is wrapped in a radial drawable that starts at the top,
			// runs counter-clockwise and begins at 359 degrees.
			imgUnlockedTech.setDrawable(researchIndicator);
			researchIndicator.setStartAngle(RadialDrawable.StartAngle.TOP);
			researchIndicator.setClockwiseDirection(false);
			researchIndicator.setAngle(359);

			// Init items
			switch (technology) {
				// Builds upgrade rows for the listed technologies; a technology without a case
				// here gets no upgrade rows.
				case HARVESTER:
					initHarvesterItems();
					break;
				case CANNON:
					initCannonItems();
					break;
				case FREEZE_CANNON:
					initFreezeCannonItems();
					break;
				case MULTIPLEXER:
					initMultiplexerItems();
					break;
				case DAMAGE_MULTIPLEXER:
					initDamageMultiplexerItems();
					break;
				case COLLATERAL_CANNON:
					initCollateralCannonItems();
					break;
				case LASER_CANNON:
					initLaserCannonItems();
					break;
				case ROCKET_CANNON:
					initRocketCannonItems();
					break;
				default:
					break;
			}

			// Priced from this row's technology data and shown formatted next to the premium
			// button.
			premiumCompleteResearchPrice = GameMath.evalPremiumPriceForResearchCompletion(technologyData);
			lblCompletePremiumPrice.setText(FormattingUtils.formatMoney(premiumCompleteResearchPrice));
			updateView();
			updateTechCompletePremiumButtonDisabledState();

			// Subscribes on the application bus, while the session flag event comes from the game
			// bus; dispose() removes this handler from both.
			App.inst().getEvents().addHandler(this,
					TechnologyResearchStateChangedEvent.class,
					UpgradeResearchStateChangedEvent.class,
					TechResearchAvailabilityChangedEvent.class,
					PremiumCurrencyAmountChangedEvent.class,
					HallUpgradeCompleteEvent.class,
					ElementsAmountChangedEvent.class,
					TechnologyLevelChangedEvent.class);

			ctx.getEvents().addHandler(this, HideTechPremiumSpeedupChangedEvent.class);

			imgDoubleMoneyLoadingIndicator.setOrigin(Align.center);
			imgDoubleMoneyLoadingIndicator.addAction(Animations.getRotationAnimation());

			// Fills element progress, level label and button text before the row is first drawn.
			updateElementsProgress();
		}

		/**
		 * Upgrade rows are initialized only after this row, with the same scene root.
		 */
		@Override
		public void initialize(Group sceneRoot) {
			super.initialize(sceneRoot);
			for (int i = 0; i < upgradeViewControllers.size; i++) {
				upgradeViewControllers.getValueAt(i).initialize(sceneRoot);
			}
		}

		@Override
		public void update(float delta) {
			super.update(delta);

			if (technologyData.getResearchState() == ResearchState.IN_RESEARCH) {
				// Angle = time left / total * 360, capped at 359.5: 60 s left of 240 gives 90
				// degrees. The label rounds up to whole seconds, so it does not read 0 while time
				// remains.
				float progress = Math.min(technologyData.getResearchTimeLeft() / technologyData.getResearchTimeTotal() * 360, 359.5f);
				researchIndicator.setAngle(progress);

				lblResearchTime.setText(TimeFormatUtil.formatTime(MathUtils.ceil(technologyData.getResearchTimeLeft())));
				updateTechSpeedupButtonsContent();
			}

			// Upgrade rows and the ad polling timer advance only while the outer popup is shown.
			if (TechnologyPopupViewController.this.isShown()) {
				for (int i = 0; i < upgradeViewControllers.size; i++) {
					upgradeViewControllers.getValueAt(i).update(delta);
				}
				speedupRewardedRefreshTimer.update(delta);
			}
		}

		/**
		 * Progress is elements left over the next-level requirement, clamped to 0..1: 30 of 50
		 * gives 0.6 and "30 / 50", and 70 of 50 gives 1. With no next level the progress container
		 * is hidden. Level 0 hides the level label and labels the button "Unlock".
		 */
		private void updateElementsProgress() {
			int elementsX = technologyData.getElementsData().getElementsLeft();
			final boolean hasNextLevelUpgrade = GameMath.hasTechnologyNextLevelUpgrade(technologyData);
			elementsProgressContainer.setVisible(hasNextLevelUpgrade);
			if (hasNextLevelUpgrade) {
				int maxX = GameMath.evalTechnologyNextLevelElements(technologyData);
				float progress = MathUtils.clamp((float) elementsX / maxX, 0f, 1f);
				elementsProgressBar.setProgress(progress);
				lblElementsProgress.setText(elementsX + " / " + maxX);
			}

			int level = technologyData.getElementsData().getCurrentLevel();
			currentLevel.setVisible(level > 0);
			currentLevel.setText("Level " + level);
			techUpgradeBtnLbl.setText(level == 0 ? "Unlock" : "Upgrade");
		}

		/**
		 * Template factory for the elements progress bar, 200 px wide, using the quest bar
		 * textures.
		 */
		@LmlAction
		HudProgressBar createProgressBar() {
			return new HudProgressBar(ctx, "pu-quests-bar-back", "pu-quests-bar-progress", "game-hud", 200f);
		}

		@LmlAction
		void onSpeedupClick() {
			// The callback returns early if the popup closed while the ad played; only a true
			// result grants the speedup and logs the reward.
			Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
				@Override
				public void onVideoClosed(boolean result) {
					if (!TechnologyPopupViewController.this.isShown()) return;
					if (result) {
						speedupResearch();
						GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.SPEED_UP_TECH);
					}
				}
			}, "ad_rewarded_technology_speedup");
		}

		/**
		 * Sets the remaining time to zero, saves, then charges the cached price. When premium
		 * currency is short, the outer popup closes and the shop opens.
		 */
		@LmlAction
		void onCompletePremiumClick() {
			if (ctx.getLogic().haveEnoughPremiumCurrency(premiumCompleteResearchPrice)) {
				technologyData.setResearchTimeLeft(0);
				ctx.getLogic().saveTechnology(technologyData);
				GameLogicUtil.spendPremiumCurrency(premiumCompleteResearchPrice, AnalyticsEvents.PremiumSpend.Source.SPEEDUP_TECH_ITEM);
				GameAnalyst.logTechnologyResearchCompletedForPremium(technologyData.getTechnology());
			} else {
				// Redirect player to the premium currency purchasing.
				TechnologyPopupViewController.this.hide();
				ShowShopPopupEvent.dispatch(ctx.getEvents());
			}
		}

		/**
		 * Removes 30 minutes of research time, clamped at zero: 2000 s becomes 200 s and 1200 s
		 * becomes 0; the data is then saved through the game logic.
		 */
		private void speedupResearch() {
			float researchTimeLeft = Math.max(technologyData.getResearchTimeLeft() - 30 * 60, 0);
			technologyData.setResearchTimeLeft(researchTimeLeft);
			ctx.getLogic().saveTechnology(technologyData);
		}

		/**
		 * Requires enough elements, which updateUnlockBtn enforces by disabling the button;
		 * otherwise this throws. The next level's elements are spent. A locked technology then
		 * starts research at a cost of 0.0, while an unlocked one levels up. An interstitial
		 * follows either way.
		 */
		@LmlAction
		void onElementsUpgradeClick() {
			if (!ctx.getLogic().haveEnoughElements(technologyData)) throw new RuntimeException("Not enough elements!");

			int elementsAmount = GameMath.evalTechnologyNextLevelElements(technologyData);
			ctx.getLogic().spendElement(technologyData, elementsAmount);
			if (technologyData.isLocked()) {
				ctx.getLogic().research(technologyData, 0.0);
			} else {
				ctx.getLogic().upgradeTech(technologyData);
			}

			Ads.showInterstitialAd(ctx, "ad_interstitial_technology_unlock");
		}

		@Override
		public void handle(EventInfo info, EventParams params) {
			if (info instanceof TechnologyResearchStateChangedEvent) {
				TechnologyResearchStateChangedEvent event = (TechnologyResearchStateChangedEvent) info;
				if (event.getData() == technologyData) {
					updateView();
					updateChildrenView();
				}
			} else if (info instanceof UpgradeResearchStateChangedEvent) {
				UpgradeResearchStateChangedEvent event = (UpgradeResearchStateChangedEvent) info;
				UpgradeData upgradeData = event.getData();

				// Only the upgrade row that holds the same UpgradeData instance is refreshed.
				for (int i = 0; i < upgradeViewControllers.size; i++) {
					TechnologyUpgradeItemViewController upgradeViewController = upgradeViewControllers.getValueAt(i);
					if (upgradeViewController.upgradeData == upgradeData) {
						upgradeViewController.updateView();
					}
				}
			} else if (info instanceof TechResearchAvailabilityChangedEvent) {
				updateView();
				updateChildrenView();
			} else if (info instanceof PremiumCurrencyAmountChangedEvent) {
				updateTechCompletePremiumButtonDisabledState();
			} else if (info instanceof HideTechPremiumSpeedupChangedEvent) {
				updateTechSpeedupButtons();
			} else if (info instanceof HallUpgradeCompleteEvent) {
				updateView();
				updateChildrenView();
			} else if (info instanceof ElementsAmountChangedEvent) {
				if (((ElementsAmountChangedEvent) info).getTechnology() != technologyData.getTechnology()) return;
				updateElementsProgress();
				updateUnlockBtn();
			} else if (info instanceof TechnologyLevelChangedEvent) {
				// A level change also changes the next-level element requirement, so the progress,
				// the element button and every upgrade row's unlock button are refreshed.
				if (((TechnologyLevelChangedEvent) info).getTechnologyData() != technologyData) return;
				updateElementsProgress();
				updateUnlockBtn();
				for (int i = 0; i < upgradeViewControllers.size; i++) {
					upgradeViewControllers.getValueAt(i).updateUnlockButton();
				}
			}
		}

		/**
		 * A locked technology refreshes its element button and an unlocked one forwards to its
		 * upgrade rows; a technology in research does nothing.
		 */
		public void onCoinsChanged() {
			switch (technologyData.getResearchState()) {
				case LOCKED: updateUnlockBtn(); break;
				case UNLOCKED: {
					for (int i = 0; i < upgradeViewControllers.size; i++) {
						upgradeViewControllers.getValueAt(i).onCoinsChanged();
					}
				}
			}
		}

		@Override
		public void dispose() {
			super.dispose();
			for (int i = 0; i < upgradeViewControllers.size; i++) {
				upgradeViewControllers.getValueAt(i).dispose();
			}
			upgradeViewControllers.clear();

			App.inst().getEvents().removeHandler(this);
			ctx.getEvents().removeHandler(this);
		}

		private void updateChildrenView() {
			for (int i = 0; i < upgradeViewControllers.size; i++) {
				upgradeViewControllers.getValueAt(i).updateView();
			}
		}

		private void initWallItems() {
			for (WallUpgradeType itemUpgradeType : WallUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case ARMOR: {
						iconName = "ic-upgrade-armor";
						upgradeTitle = "Armor";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		/**
		 * Each enum value needs a case; an unmapped value throws when the row is built.
		 */
		private void initMultiplexerItems() {
			for (MultiplexerUpgradeType itemUpgradeType : MultiplexerUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case POWER: {
						iconName = "ic-upgrade-power";
						upgradeTitle = "Power";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		private void initDamageMultiplexerItems() {
			for (DamageMultiplexerUpgradeType itemUpgradeType : DamageMultiplexerUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case POWER: {
						iconName = "ic-upgrade-power";
						upgradeTitle = "Power";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		private void initCollateralCannonItems() {
			for (CollateralCannonUpgradeType itemUpgradeType : CollateralCannonUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case DAMAGE: {
						iconName = "ic-upgrade-damage";
						upgradeTitle = "Damage";
						break;
					}
					case RANGE: {
						iconName = "ic-upgrade-range";
						upgradeTitle = "Range";
						break;
					}
					case COOLDOWN: {
						iconName = "ic-upgrade-cartridge";
						upgradeTitle = "Reload";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		private void initLaserCannonItems() {
			for (LaserCannonUpgradeType itemUpgradeType : LaserCannonUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case DURATION: {
						iconName = "ic-upgrade-speed";
						upgradeTitle = "Duration";
						break;
					}
					case DAMAGE: {
						iconName = "ic-upgrade-damage";
						upgradeTitle = "Damage";
						break;
					}
					case RANGE: {
						iconName = "ic-upgrade-range";
						upgradeTitle = "Range";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		private void initRocketCannonItems() {
			for (RocketCannonUpgradeType itemUpgradeType : RocketCannonUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case SPEED: {
						iconName = "ic-upgrade-speed";
						upgradeTitle = "Speed";
						break;
					}
					case DAMAGE: {
						iconName = "ic-upgrade-damage";
						upgradeTitle = "Damage";
						break;
					}
					case RANGE: {
						iconName = "ic-upgrade-range";
						upgradeTitle = "Range";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		/**
		 * Like the other init methods, but only upgrade types marked enabled get a row; every type
		 * still needs a case or it throws.
		 */
		private void initCannonItems() {
			for (CannonUpgradeType itemUpgradeType : CannonUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case SPEED: {
						iconName = "ic-upgrade-speed";
						upgradeTitle = "Speed";
						break;
					}
					case DAMAGE: {
						iconName = "ic-upgrade-damage";
						upgradeTitle = "Damage";
						break;
					}
					case RANGE: {
						iconName = "ic-upgrade-range";
						upgradeTitle = "Range";
						break;
					}
					case CARTRIDGE: {
						iconName = "ic-upgrade-cartridge";
						upgradeTitle = "Reload";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				if (itemUpgradeType.enabled) {
					addItem(itemUpgradeType, iconName, upgradeTitle);
				}
			}
		}

		private void initHarvesterItems() {
			for (HarvesterUpgradeType itemUpgradeType : HarvesterUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case CAPACITY: {
						iconName = "ic-upgrade-capacity";
						upgradeTitle = "Storage";
						break;
					}
					case PRODUCTION: {
						iconName = "ic-upgrade-production";
						upgradeTitle = "Production";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		private void initFreezeCannonItems() {
			for (FreezeCannonUpgradeType itemUpgradeType : FreezeCannonUpgradeType.values()) {
				String iconName;
				String upgradeTitle;
				switch (itemUpgradeType) {
					case SPEED: {
						iconName = "ic-upgrade-speed";
						upgradeTitle = "Speed";
						break;
					}
					case RANGE: {
						iconName = "ic-upgrade-range";
						upgradeTitle = "Range";
						break;
					}
					case POWER: {
						iconName = "ic-upgrade-power";
						upgradeTitle = "Power";
						break;
					}
					default:
						throw new IllegalStateException("Unknown tech type: " + itemUpgradeType);
				}
				addItem(itemUpgradeType, iconName, upgradeTitle);
			}
		}

		/**
		 * Force-locks the upgrade row when a different technology is the only available one and
		 * sets its unlock button. It then adds the row to the same table row as earlier upgrades,
		 * aligned top-left.
		 */
		private void addItem(UpgradeType itemUpgradeType, String iconName, String upgradeTitle) {
			UpgradeData itemUpgradeData = technologyData.getUpgradeData(itemUpgradeType);
			TechnologyUpgradeItemViewController itemUpgradeViewController = new TechnologyUpgradeItemViewController(
					ctx, hud, technologyData, itemUpgradeData, iconName, upgradeTitle);

			itemUpgradeViewController.setForceLock(availableOnlyTech != null && technologyData.getTechnology() != availableOnlyTech);
			itemUpgradeViewController.updateUnlockButton();

			upgradeViewControllers.put(itemUpgradeType, itemUpgradeViewController);

			upgradesItemHolder.align(Align.topLeft);
			upgradesItemHolder.add(itemUpgradeViewController.root).align(Align.topLeft);
		}

		/**
		 * Locked shows only the locked image; in research shows both images with the countdown;
		 * unlocked shows only the unlocked image with the indicator reset to 0. updateUnlockBtn
		 * then sets the element button's final visibility. The right-side buttons show once the
		 * hall level reaches the required level, or whenever the technology is not locked.
		 */
		private void updateView() {
			final boolean isLocked = technologyData.getResearchState() == ResearchState.LOCKED;
			final boolean isInResearch = technologyData.getResearchState() == ResearchState.IN_RESEARCH;
			final boolean isUnlocked = technologyData.getResearchState() == ResearchState.UNLOCKED;

			imgLockedTech.setVisible(!isUnlocked);
			imgUnlockedTech.setVisible(!isLocked);
			btnTechElementsUpgrade.setVisible(!isInResearch);
			updateUnlockBtn();

			if (isUnlocked) researchIndicator.setAngle(0);

			lblResearchTime.setVisible(isInResearch);

			updateTechSpeedupButtons();

			boolean right = ctx.getData().getTechnologiesData().getHallUpgradeLevel() >= technologyData.getTechnology().requiredHallLevel || !isLocked;
			rightSideButtons.setVisible(right);
		}

		/**
		 * Disabled when elements are short or another technology is the only available one, and
		 * that state changes only when a next level exists. Visible only with a next level,
		 * research not running, and research available or the technology already unlocked.
		 */
		private void updateUnlockBtn() {
			final boolean forceLock = availableOnlyTech != null && availableOnlyTech != technologyData.getTechnology();
			final boolean nextLevelUpgrade = GameMath.hasTechnologyNextLevelUpgrade(technologyData);
			final boolean inResearch = technologyData.getResearchState() == ResearchState.IN_RESEARCH;
			final boolean unlocked = technologyData.getResearchState() == ResearchState.UNLOCKED;
			final boolean available = ctx.getData().getTechnologiesData().isResearchAvailable() || unlocked;

			if (nextLevelUpgrade) {
				boolean enough = ctx.getLogic().haveEnoughElements(technologyData);
				btnTechElementsUpgrade.setDisabled(!enough || forceLock);
			}
			btnTechElementsUpgrade.setVisible(!nextLevelUpgrade || inResearch || !available ? false : true);
		}

		/**
		 * Both speedup buttons follow the research state, and the session flag can also hide the
		 * premium one; the loading spinner shows until the technology speedup rewarded ad is
		 * loaded.
		 */
		private void updateTechSpeedupButtons() {
			boolean inResearch = technologyData.getResearchState() == ResearchState.IN_RESEARCH;

			btnTechSpeedup.setVisible(inResearch);
			btnTechCompletePremium.setVisible(!ctx.getSessionData().hidePremiumTechSpeedup() && inResearch);

			updateTechSpeedupButtonsContent();

			boolean loaded = App.inst().getActionResolver().getAds().isRewardedLoaded("ad_rewarded_technology_speedup");
			loadingStack.setVisible(!loaded);
			contentStack.setVisible(loaded);
		}

		/**
		 * At 1800 s or less one ad speedup would end the research, so the "complete" content
		 * replaces "accelerate"; nothing changes while the button is hidden.
		 */
		private void updateTechSpeedupButtonsContent() {
			if (btnTechSpeedup.isVisible()) {
				boolean completePremium = technologyData.getResearchTimeLeft() <= 30 * 60;
				speedupContentAccelerate.setVisible(!completePremium);
				speedupContentComplete.setVisible(completePremium);
			}
		}

		@Override
		public void onTimeUp() {
			updateTechSpeedupButtons();
			speedupRewardedRefreshTimer.restart();
		}

		private void updateTechCompletePremiumButtonDisabledState() {
		}
	}
}
