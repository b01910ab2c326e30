/*
 * Drives the top strip of the in-game HUD: it parses the top-hud template into a host container
 * and then shows, hides, enables and animates its buttons, badges and level widgets according to
 * the game phase, construction and acceleration flags, quest progress, tech level-ups and free
 * shop claims. initialize builds everything and subscribes handle to an app-wide bus and to the
 * game context's bus; handle turns each event into a targeted refresh, and dispose unsubscribes
 * from both. updateView holds the phase-based visibility rules, and the update* helpers layer
 * badges and attention animations on top. Three inner controllers own the tech rollout panel and
 * the construction and acceleration toggles.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.ElementsAmountChangedEvent;
import lv.yarr.defence.data.events.MapDataStateChangedEvent;
import lv.yarr.defence.data.events.QuestProgressChangedEvent;
import lv.yarr.defence.data.events.QuestsDataChangedEvent;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.HudHeaderController;
import lv.yarr.defence.screens.game.common.LevelProgressBar;
import lv.yarr.defence.screens.game.common.LevelWidgetController;
import lv.yarr.defence.screens.game.controllers.hud.highlightoverlay.HighlightOverlayController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.GameSessionData;
import lv.yarr.defence.screens.game.data.events.GameAccelerationChangedEvent;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.entities.events.EnemyDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.MissionStartedEvent;
import lv.yarr.defence.screens.game.entities.events.WaveEnemiesAmountChanged;
import lv.yarr.defence.screens.game.events.MapChangedEvent;
import lv.yarr.defence.screens.game.events.ShopPopupClosedEvent;
import lv.yarr.defence.screens.game.events.ShowMapPopupEvent;
import lv.yarr.defence.screens.game.events.ShowQuestsPopupEvent;
import lv.yarr.defence.screens.game.events.ShowRetirePopupEvent;
import lv.yarr.defence.screens.game.events.ShowSettingsPopupEvent;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.utils.Animations;
import lv.yarr.defence.utils.ResearchUtil;
import lv.yarr.defence.utils.SafeInsets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class TopHudViewController extends LmlViewController implements EventHandler {
	private static final String TAG = TopHudViewController.class.getSimpleName();

	private HudHeaderController headerController;
	private LevelWidgetController levelWidgetController;
	private TechRolloutController techRolloutController;
    private TutorialHelper tutorialHelper;
	private ConstructionButtonController constructionButtonController;
	private AccelerateButtonController accelerateButtonController;

	/**
	 * Game context used for session data, map data, systems and the local event bus.
	 */
	final GameContext ctx;
	/** The HUD this belongs to; the engine no longer finds it while it disposes its controllers. */
	final HudController hud;

	/**
	 * Hide flags veto a button or group in every phase; updateView combines each one with the
	 * current phase, so changing a flag takes effect only on the next updateView.
	 */
	boolean hideQuests;
	boolean hideMap;
	boolean hideRetire;
	boolean hideConstruction;
	boolean hideAccelerate;
	boolean hideShop;
	boolean hideTech;
	boolean hideMission;
	boolean hideLevelContent;
	boolean hideWaveContent;

	@LmlActor Group header;
	@LmlActor Actor headerCoinsContent;
	@LmlActor Actor headerPremiumContent;
	@LmlActor Button btnShop;
	@LmlActor Button btnQuests;
	@LmlActor Actor btnSettings;
	@LmlActor Button btnMap;
	@LmlActor Button btnConstruction;
	@LmlActor Button btnAccelerate;
	@LmlActor Button btnRetire;
	@LmlActor Button btnTech;
	@LmlActor Button btnMission;
	@LmlActor Container levelContentGroup;
	@LmlActor Actor waveContentGroup;
	@LmlActor Actor notificationTech;
	@LmlActor Actor notificationQuests;
	@LmlActor Actor notificationShop;
	@LmlActor Label lblReadyTech;
	@LmlActor Label lblCompletedQuests;
	@LmlActor Label lblReadyShop;
	@LmlActor Group techButtonRollout;
	@LmlActor Label currentLvlNumber;
	@LmlActor Label nextLvlNumber;
	@LmlActor LevelProgressBar levelProgressBar;

	/**
	 * Parsed top-hud template, placed inside topHudContentHost and removed again in dispose.
	 */
	private Actor root;

    public TopHudViewController(GameContext ctx, HudController hudController) {
        super(hudController.getViewControllers(), hudController.getLmlParser());
        this.ctx = ctx;
        this.hud = hudController;
        this.tutorialHelper = new TutorialHelper(this);
    }

	@Override
	public void initialize(Group view) {
		// The host is padded by the safe inset computed for the HUD stage camera, so content below
		// it clears notches or status bars.
		super.initialize(view);

        Container hudContent = view.findActor("topHudContentHost");
        SafeInsets safeInsets = SafeInsets.getInstance();
        HudStageSystem hudStageSystem = ctx.getEngine().getSystem(HudStageSystem.class);
        Camera hudCamera = hudStageSystem.getStage().getCamera();
        hudContent.padTop(safeInsets.getTopPad(hudCamera));

        // Parsing fills the annotated actor fields, and techButtonRollout, header and
        // levelContentGroup are used right after, so this parse must come before the
        // sub-controllers are built.
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/top-hud.lml"));
        hudContent.setActor(root);

        techRolloutController = new TechRolloutController(techButtonRollout);
        headerController = new HudHeaderController(header);
        levelWidgetController = new LevelWidgetController(ctx, levelContentGroup);

        // Two separate buses: app-level data events go here, session and entity events go to ctx;
        // dispose removes the handler from both.
        App.inst().getEvents().addHandler(this,
                MapDataStateChangedEvent.class,
                QuestProgressChangedEvent.class,
                QuestsDataChangedEvent.class,
                ElementsAmountChangedEvent.class);
        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class,
                MissionStartedEvent.class,
                EnemyDestroyedEvent.class,
                WaveEnemiesAmountChanged.class,
                GameConstructionModeChangedEvent.class,
                GameAccelerationChangedEvent.class,
                ShopPopupClosedEvent.class,
                TechnologyPopupClosedEvent.class);

        constructionButtonController = new ConstructionButtonController();
        accelerateButtonController = new AccelerateButtonController();

        // Visibility is set up front so the first frame matches the current phase.
        updateView();
		// Shop and tech-portal highlights run from an action on root, so they fire during a later
		// stage act about 0.1 s after initialize rather than inside it.
		root.addAction(delay(0.1f, run(new Runnable() {
			@Override
			public void run() {
				updateShopButton();
				updateTechPortalNotice();
			}
		})));
		constructionButtonController.updateView();
		accelerateButtonController.updateView();

		// Each badge pulses forever: alpha fades to 0.75 over 0.5 s, back to 1 over 0.5 s, then
		// holds for 1 s, a 2 s cycle.
		notificationQuests.addAction(forever(sequence(
				alpha(0.75f, 0.5f, Interpolation.sineIn),
				alpha(1.0f, 0.5f, Interpolation.sineOut),
				delay(1.0f))));
		notificationTech.addAction(forever(sequence(
				alpha(0.75f, 0.5f, Interpolation.sineIn),
				alpha(1.0f, 0.5f, Interpolation.sineOut),
				delay(1.0f))));
		notificationShop.addAction(forever(sequence(
				alpha(0.75f, 0.5f, Interpolation.sineIn),
				alpha(1.0f, 0.5f, Interpolation.sineOut),
				delay(1.0f))));
	}

	/**
	 * Keeps only technologies whose count is positive, in map iteration order; for example
	 * {CANNON: 2, WALL: 0} sets up the rollout with CANNON alone.
	 */
	public TechRolloutController createRollout(ObjectIntMap<Technology> techs) {
		Array<Technology> techArray = new Array<Technology>();
		for (ObjectIntMap.Entry<Technology> entry : techs) {
			if (entry.value <= 0) continue;
			techArray.add(entry.key);
		}
  		techRolloutController.setup(techArray);
		return techRolloutController;
	}

	/**
	 * Uses the given list as is, duplicates and zero-count entries included.
	 */
	public TechRolloutController createRollout(Array<Technology> techs) {
		techRolloutController.setup(techs);
		return techRolloutController;
	}

	@Override
	public void handle(EventInfo eventInfo, EventParams eventParams) {
		if (eventInfo instanceof GamePhaseChangedEvent) {
			// updateView runs for every phase change; only IDLE and MISSION trigger extra work,
			// other phases leave highlights as they are.
			updateView();
			switch (ctx.getSessionData().getGamePhase()) {
				case IDLE:
					updateShopButton();
					updateTechPortalNotice();
					break;
				case MISSION:
					onMissionPhase();
					break;
			}
		} else if (eventInfo instanceof ShopPopupClosedEvent) {
			updateShopButton();
		} else if (eventInfo instanceof TechnologyPopupClosedEvent) {
			updateTechButton();
		} else if (eventInfo instanceof ElementsAmountChangedEvent) {
			updateTechButton();
		} else if (eventInfo instanceof MissionStartedEvent) {
			// The trailing flags are passed to LevelProgressBar unchanged; the bar restarts from
			// zero for each new mission.
			levelProgressBar.setProgress(0, true, true);
		} else if (eventInfo instanceof EnemyDestroyedEvent || eventInfo instanceof WaveEnemiesAmountChanged) {
			MissionPhaseController missionSystem = ctx.getSystem(MissionPhaseController.class);
			int aliveEnemies = missionSystem.getAliveAndQueuedEnemies();
			int totalEnemies = missionSystem.getTotalEnemies();
			// Cast before dividing so the ratio is fractional; with 10 total and 4 alive or
			// queued, progress is (10 - 4) / 10 = 0.6.
			float progress = (float) (totalEnemies - aliveEnemies) / totalEnemies;
			levelProgressBar.setProgress(progress);
		} else if (eventInfo instanceof GameConstructionModeChangedEvent) {
			constructionButtonController.updateView();
			updateTechButton();
			updateQuestsButton();
		} else if (eventInfo instanceof GameAccelerationChangedEvent) {
			accelerateButtonController.updateView();
		} else if (eventInfo instanceof MapDataStateChangedEvent) {
			// The map button is enabled and starts bouncing only when it was disabled and the
			// changed map is now UNLOCKED; an already enabled button is left alone.
			if (btnMap.isDisabled() && ((MapDataStateChangedEvent) eventInfo).getData().getState() == MapState.UNLOCKED) {
				enableBtn(btnMap);
				startBtnAnimation(btnMap);
			}
		} else if (eventInfo instanceof QuestProgressChangedEvent || eventInfo instanceof QuestsDataChangedEvent) {
			updateQuestsNotification();
		}
	}

	@LmlAction
	LevelProgressBar createLevelProgressBar() {
		LevelProgressBar progressBar = new LevelProgressBar(ctx, "level-bar-back", "level-bar-progress", "game-hud", 290);
		progressBar.setProgress(0, true, true);
		return progressBar;
	}

    public TutorialHelper getTutorialHelper() {
        return tutorialHelper;
    }

    public void highlightMissionButton() {
        tutorialHelper.introduceBtnWithArrow(btnMission);
    }

    public void stopHighlightingMissionButton() {
        tutorialHelper.stopIntroducingActor(btnMission, false);
    }

	public Image getCoinActor() {
		return headerController.getIcCoin();
	}

	public Image getPremiumActor() {
		return headerController.getIcPremium();
	}

    public Button getBtnMission() {
        return btnMission;
    }

    public Button getBtnTech() {
        return btnTech;
    }

    /**
     * Alpha, disabled state and touchability are changed together, and enableBtn reverses all
     * three; MapDataStateChangedEvent handling uses isDisabled as the test for a locked map
     * button.
     */
    void disableBtn(Button btn) {
		btn.getColor().a = 0.5f;
		btn.setDisabled(true);
		btn.setTouchable(Touchable.disabled);
	}

	void enableBtn(Button btn) {
		btn.getColor().a = 1f;
		btn.setDisabled(false);
		btn.setTouchable(Touchable.enabled);
	}

	void startBtnAnimation(Button btn) {
		// Existing actions are cleared first so repeated calls restart the bounce instead of
		// stacking several.
		btn.clearActions();
		Action animation = getHudBouncingAnimation();
		// Transform and a centred origin let the bounce scale the button around its middle.
		btn.setTransform(true);
		btn.setOrigin(Align.center);
		btn.addAction(animation);
	}

    @LmlAction
    void onMapClick() {
        ShowMapPopupEvent.dispatch(ctx.getEvents(), ctx.getData().getSelectedMapType());
    }

	private void changeMapType() {
		GameData gameData = ctx.getData();
		MapType type = gameData.getSelectedMapType() == MapType.COMMON ? MapType.LAVA : MapType.COMMON;
        if (gameData.getMapData(type).getState() == MapState.LOCKED && !App.inst().getParams().debug) {
            // Do not switch to locked maps
            return;
        }
        ctx.changeSelectedMap(type);
        MapChangedEvent.dispatch(ctx.getEvents());
	}

    @LmlAction
    void onTechClick() {
        // Any pump or bounce and overlay highlight on the tech button are removed before its popup
        // opens.
        removeTechAttractionIfExists();
        ShowTechnologyPopupEvent.dispatch(ctx.getEvents());
    }

    @LmlAction
    void onMissionClick() {
		Gdx.app.debug(TAG, "Mission clicked");
		// Only sets the session phase; the HUD changes for the mission follow from handle's
		// GamePhaseChangedEvent branch.
		ctx.getSessionData().setGamePhase(GamePhase.MISSION);
	}

    @LmlAction
    void onQuestsClick() {
        Gdx.app.debug(TAG, "Skills clicked");
        ShowQuestsPopupEvent.dispatch(ctx.getEvents());
	}

	@LmlAction
    void onShopClick() {
        removeShopAttractionIfExists();
        Gdx.app.debug(TAG, "Shop clicked");
        ShowShopPopupEvent.dispatch(ctx.getEvents());
	}

	private void removeShopAttractionIfExists(){
		// Button actions serve as the marker that an attraction is running; if none is present the
		// overlay is not touched.
		if (btnShop.hasActions()) {
			btnShop.clearActions();
			// The overlay is looked up through the HudController system registered in the context.
			ctx.getSystem(HudController.class).getViewControllers().get(HighlightOverlayController.class).removeHighlight(btnShop);
			btnShop.setTransform(false);
		}
	}

    private void removeTechAttractionIfExists(){
        if (btnTech.hasActions()) {
            btnTech.clearActions();
            ctx.getSystem(HudController.class).getViewControllers().get(HighlightOverlayController.class).removeHighlight(btnTech);
            btnTech.setTransform(false);
        }
    }

	@LmlAction
    void onSettingsClick() {
        Gdx.app.debug(TAG, "Settings clicked");
		ShowSettingsPopupEvent.dispatch(ctx.getEvents());
	}

    @LmlAction
    void onConstructionClick() {
        Gdx.app.debug(TAG, "Construction clicked");
        // onClick only flips the session flag; icons and button style follow when handle receives
        // GameConstructionModeChangedEvent.
        constructionButtonController.onClick();
		GameAnalyst.logPauseClicked();
    }

    @LmlAction
    void onAccelerateClick() {
        Gdx.app.debug(TAG, "Accelerate clicked");
        accelerateButtonController.onClick();
		GameAnalyst.logDoubleSpeedClicked();
    }	
	
	@LmlAction
	void onRetireClick() {
		ShowRetirePopupEvent.dispatch(ctx.getEvents());
	}

	@Override
	public void dispose() {
		// Removes the view, both event subscriptions and the header and level widgets, so no
		// handler fires on a disposed view.
		super.dispose();
		root.remove();
		App.inst().getEvents().removeHandler(this);
		ctx.getEvents().removeHandler(this);
		headerController.dispose();
		levelWidgetController.dispose();
	}

	void updateView() {
		GamePhase gamePhase = ctx.getSessionData().getGamePhase();
		// IDLE shows map, mission and level content; every other phase shows wave content and the
		// construction and accelerate buttons. The shop button ignores the phase.
		boolean isIdle = gamePhase == GamePhase.IDLE;
		btnMap.setVisible(!hideMap && isIdle);
		btnMission.setVisible(!hideMission && isIdle);
		btnShop.setVisible(!hideShop);
		levelContentGroup.setVisible(!hideLevelContent && isIdle);
		waveContentGroup.setVisible(!hideWaveContent && !isIdle);
		btnConstruction.setVisible(!hideConstruction && !isIdle);
		btnAccelerate.setVisible(!hideAccelerate && !isIdle);
		btnRetire.setVisible(false);
		// Level numbers only change outside IDLE; level 4 shows "4" as current and "5" as next.
		if (!isIdle) {
			int level = ctx.getData().getSelectedMapData().getLevel();
			currentLvlNumber.setText(String.valueOf(level));
			nextLvlNumber.setText(String.valueOf(level + 1));
		}
		// Tech and quests buttons depend on construction mode too, so they are refreshed through
		// their own helpers.
		updateTechButton();
		updateQuestsButton();
		updateQuestsNotification();
	}

	private void updateQuestsButton() {
		boolean isPauseMode = ctx.getSessionData().getGamePhase() == GamePhase.IDLE;
		// Visible while IDLE, or in another phase only when construction mode is on, unless
		// hideQuests is set.
		btnQuests.setVisible(!hideQuests && (isPauseMode || ctx.getSessionData().isConstructionModeEnabled()));
	}

	private void updateQuestsNotification() {
		// Counts completed quests among the selected map's active quests; with 2 completed the
		// badge reads "2", with none badge and label are hidden though the text is still set to
		// "0".
		int totalCompletedQuests = 0;
		
		for (QuestData quest : ctx.getData().getSelectedMapData().getQuestsData().getActiveQuests()) {
			if (quest.isCompleted()) {
				totalCompletedQuests++;
			}
		}
		
		notificationQuests.setVisible(totalCompletedQuests > 0);
		lblCompletedQuests.setVisible(totalCompletedQuests > 0);
		lblCompletedQuests.setText(String.valueOf(totalCompletedQuests));
	}

	private void updateTechButton() {
		boolean isPauseMode = ctx.getSessionData().getGamePhase() == GamePhase.IDLE;
		btnTech.setVisible(!hideTech && (isPauseMode || ctx.getSessionData().isConstructionModeEnabled()));

		// Silent mode comes from the technology popup controller's isShowOnlyTech flag and
		// suppresses the level-up badge.
		boolean silentMode = ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).isShowOnlyTech();
        // A running animation also blocks the badge; the bounce started by
        // setTechButtonNotification makes hasActions true, so later calls take the blocking branch
        // while it runs.
        boolean shouldBlockNotifications = btnTech.hasActions() || silentMode;
		if (!shouldBlockNotifications) {
			// For example 3 available level-ups show the badge with "3" and start the bounce; 0
			// hides the badge.
			int levelupsAvailable = ResearchUtil.countTechLevelUpsAvailable(ctx);
            setTechButtonNotification(levelupsAvailable > 0, String.valueOf(levelupsAvailable));
		} else {
            setTechButtonNotification(false,"0");
        }
	}

    private void setTechButtonNotification(boolean isVisible, String levelupNum) {
        // Animation starts only when showing; hiding leaves any running animation untouched.
        if (isVisible) startBtnAnimation(btnTech);
        notificationTech.setVisible(isVisible);
        lblReadyTech.setVisible(isVisible);
        lblReadyTech.setText(String.valueOf(levelupNum));
    }

    private void updateTechPortalNotice() {
		// Any existing bounce and highlight are removed first, so the pump replaces them rather
		// than running alongside.
		if (shouldReceivePortalUpgradeNotice()){
			if (btnTech.hasActions()){
				removeTechAttractionIfExists();
			}
			HighlightOverlayController controller = ctx.getSystem(HudController.class).getViewControllers().get(HighlightOverlayController.class);
			// Highlight overlay plus a pump animation around the button's centre draw attention to
			// the tech button.
			controller.addHighlight(btnTech, 2f);
			btnTech.setTransform(true);
			btnTech.setOrigin(Align.center);
			btnTech.addAction(Animations.createPumpAnimation(0.5f));
		}
	}

	/**
	 * True only in IDLE while the tech button is visible and the game logic reports a hall upgrade
	 * notice; it reads visibility, so it depends on updateView having run.
	 */
	public boolean shouldReceivePortalUpgradeNotice(){
		boolean isPauseMode = ctx.getSessionData().getGamePhase() == GamePhase.IDLE;
		if (isPauseMode && btnTech.isVisible()){
			return ctx.getLogic().shouldReceiveHallUpgradeNotice();
		}
		return false;
	}

    private void updateShopButton() {
        // A hidden shop button gets neither highlight nor badge.
        if (!btnShop.isVisible()) return;

		if (App.inst().getFreePremiumSystem().hasFreeClaim()) {
			// While the shop button already has actions the method returns here, before the badge
			// count below is refreshed.
			if (btnShop.hasActions()) return;
			btnShop.clearActions();
			HighlightOverlayController controller = ctx.getSystem(HudController.class).getViewControllers().get(HighlightOverlayController.class);
			controller.addHighlight(btnShop, 2f);
			btnShop.setTransform(true);
			btnShop.setOrigin(Align.center);
			btnShop.addAction(Animations.createPumpAnimation(0.5f));
		}
		
		// Badge shows the number of available free chests; 0 hides badge and label.
		int totalAvailableClaims = GameMath.countAvailableFreeChests(ctx);
		notificationShop.setVisible(totalAvailableClaims > 0);
		lblReadyShop.setVisible(totalAvailableClaims > 0);
		lblReadyShop.setText(String.valueOf(totalAvailableClaims));
    }

	private void onMissionPhase() {
        // Entering a mission stops the tutorial arrow and both shop and tech attractions.
        tutorialHelper.stopIntroducingActor(btnMission, false);
		removeShopAttractionIfExists();
		removeTechAttractionIfExists();
	}

	public void setTechButtonVisible(boolean isVisible){
		// Stores the inverse in hideTech and reruns the full updateView so every dependent widget
		// follows.
		this.hideTech = !isVisible;
		updateView();
	}

    public boolean isHideMap() {
        return hideMap;
    }

	/**
	 * Bouncing animation shared by the map and tech buttons via startBtnAnimation.
	 */
	private static Action getHudBouncingAnimation() {
		return Animations.createBouncingAnimation();
	}

	/**
	 * Builds and animates a panel of technology images under techButtonRollout; setup must run
	 * before rollOut, rollIn or the position lookups, since they use rolloutTable and entries.
	 */
	public class TechRolloutController {
		/**
		 * Image shown for each technology in the current rollout, rebuilt on every setup.
		 */
		private ArrayMap<Technology, Image> entries = new ArrayMap<Technology, Image>();
		private Table rolloutTable;
		private Group parent;

		public TechRolloutController(Group parent) {
			this.parent = parent;
		}

		public Actor getActor(Technology tech) {
			// Returns null for a technology not passed to the last setup.
			return entries.get(tech);
		}

		public Vector2 getActorPos(Technology tech) {
			Actor actor = entries.get(tech);
            // The point is converted from the image's local space to parent space, then to stage
            // coordinates; an unknown technology makes actor null here.
            Vector2 pos = new Vector2(actor.getWidth()/2, actor.getWidth()/2);
            actor.localToActorCoordinates(parent, pos);
            parent.localToStageCoordinates(pos);
			return pos;
		}

		public void rollOut(final Runnable onFinished) {
			// An empty rollout scales to 0, so it stays invisible while still running the
			// animation.
			float targetScale = (entries.size > 0) ? 1 : 0;
			rolloutTable.clearActions();
			rolloutTable.addAction(sequence(
					alpha(0f),
					scaleTo(0f, 0f),
					parallel(
						fadeIn(0.5f, Interpolation.exp5Out),
						scaleTo(targetScale, targetScale, 0.5f, Interpolation.swingOut)
					)));
			// The callback is timed separately from the actions, using the same 0.5 s as the
			// animation; changing one duration needs the other changed too.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					onFinished.run();
				}
			}, 0.5f);
		}

		/**
		 * Waits delay seconds, then shrinks and fades the table for 0.5 s and removes it;
		 * onFinished runs 0.5 s after that, so delay + 0.5 s in total.
		 */
		public void rollIn(float delay, final Runnable onFinished) {
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					rolloutTable.clearActions();
					rolloutTable.addAction(sequence(
							parallel(
								scaleTo(0f, 0f, 0.5f, Interpolation.swingIn),
								fadeOut(0.5f, Interpolation.exp5In)
							),
							removeActor()
					));
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							onFinished.run();
						}
					}, 0.5f);
				}
			}, delay);
		}

		public ArrayMap<Technology, Image> setup(Array<Technology> techs) {
			// Clearing first drops the previous table and images, so repeated setups never pile up
			// panels.
			clear();

			rolloutTable = new Table();
			rolloutTable.setBackground(new NinePatchDrawable(DrawableUtils.getPatch(ctx, "game-hud", "level-widget-back")));
			// Transform is needed so the scale actions in rollOut and rollIn apply to the table.
			rolloutTable.setTransform(true);
			rolloutTable.padTop(80f);
			rolloutTable.defaults().space(20f);
			for (Technology tech : techs) {
				Image actor = new Image(DrawableUtils.getRegion(ctx, "game-hud", getTechImageName(tech)));
				entries.put(tech, actor);
				// Each image is sized with a relative Value at half width.
				rolloutTable.add(actor).size(Value.percentWidth(0.5f));
			}
			rolloutTable.pack();
			// Top origin and top alignment at the parent's centre make the panel scale out
			// downward from the button.
			rolloutTable.setOrigin(Align.top);
			rolloutTable.setPosition(parent.getX(Align.center), parent.getY(Align.center), Align.top);

			parent.addActor(rolloutTable);

			return entries;
		}

		public void clear() {
			// Images are detached, then the parent's children including the old table are cleared,
			// then the map is emptied.
			for (ObjectMap.Entry<Technology, Image> entry : entries) {
				entry.value.remove();
			}
			parent.clear();
			entries.clear();
		}

		private String getTechImageName(Technology tech) {
			// Both multiplexer kinds share one image; any technology not listed throws
			// IllegalStateException, so new technologies need a case here before setup can show
			// them.
			switch (tech) {
				case HARVESTER:	return "pu-technology-harvest";
				case CANNON: return "pu-technology-cannon";
                case FREEZE_CANNON: return "pu-technology-cannon-freezer";
				case MULTIPLEXER: case DAMAGE_MULTIPLEXER: return "pu-technology-station-harvest";
				case WALL: return "pu-technology-wall2x2";
				case COLLATERAL_CANNON: return "pu-technology-tower";
                case LASER_CANNON: return "pu-technology-laser-cannon";
                case ROCKET_CANNON: return "pu-technology-rocket-cannon";
			}
			throw new IllegalStateException("Invalid technology: " + tech);
		}
	}

	/**
	 * Construction toggle: looks up its icons and button by name in the scene root and swaps icon
	 * and style to match the session's construction flag.
	 */
	private class ConstructionButtonController {
		private Image imgConstruction;
		private Image imgConstructionActive;
		private Button btnConstruction;

		public ConstructionButtonController() {
			imgConstruction = sceneRoot.findActor("imgConstruction");
			imgConstructionActive = sceneRoot.findActor("imgConstructionActive");
			btnConstruction = sceneRoot.findActor("btnConstruction");
		}

		private void updateView() {
			boolean isActive = ctx.getSessionData().isConstructionModeEnabled();
			imgConstruction.setVisible(!isActive);
			imgConstructionActive.setVisible(isActive);
			// The pressed orange style marks the active state; otherwise plain orange.
			String buttonStyleName = isActive ? "orange-pressed" : "orange";
			btnConstruction.setStyle(skin.get(buttonStyleName, Button.ButtonStyle.class));
		}

		public void onClick() {
			GameSessionData sessionData = ctx.getSessionData();
			// Flips the flag only; the view refresh comes through handle.
			sessionData.setConstructionModeEnabled(!sessionData.isConstructionModeEnabled());
		}
	}

	/**
	 * Acceleration toggle, built the same way as the construction toggle but bound to the
	 * session's acceleration flag, refreshed through handle on GameAccelerationChangedEvent.
	 */
	private class AccelerateButtonController {
		private Image imgAccelerate;
		private Image imgAccelerateActive;
		private Button btnAccelerate;

		public AccelerateButtonController() {
			imgAccelerate = sceneRoot.findActor("imgAccelerate");
			imgAccelerateActive = sceneRoot.findActor("imgAccelerateActive");
			btnAccelerate = sceneRoot.findActor("btnAccelerate");
		}

		private void updateView() {
			boolean isActive = ctx.getSessionData().isAccelerationEnabled();
			imgAccelerate.setVisible(!isActive);
			imgAccelerateActive.setVisible(isActive);
            String buttonStyleName = isActive ? "orange-pressed" : "orange";
            btnAccelerate.setStyle(skin.get(buttonStyleName, Button.ButtonStyle.class));
		}

		public void onClick() {
			GameSessionData sessionData = ctx.getSessionData();
			// Flips acceleration on or off; the matching analytics call is made by
			// onAccelerateClick.
			sessionData.setAccelerationEnabled(!sessionData.isAccelerationEnabled());
		}
	}

}
