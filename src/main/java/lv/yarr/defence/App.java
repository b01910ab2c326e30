/*
 * Root libGDX application. The constructor builds the shared services, and create() sets up input,
 * purchases, ads and the splash screen. Only when the splash reports that loading has finished
 * does it parse game info, load saved data, start the app systems and show the game screen. Other
 * code reaches it through the static inst() singleton and its getters. Each frame, render() drives
 * screens, overlays, systems and the touch overlay, while pause/resume detach and reattach input.
 * A bottom pad is set when a banner is requested and widened by the safe-area bottom inset; on
 * every resize it is subtracted from the height given to screens and overlays.
 */
package lv.yarr.defence;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.soldatix.common.PauseManager;
import com.soldatix.common.PrioritizedInputMultiplexer;
import com.soldatix.common.eventmanager.EventManager;
import com.soldatix.common.eventmanager.RegularEventManager;
import com.soldatix.common.screenmanager.Screen;
import com.soldatix.common.screenmanager.StackScreenManager;
import com.soldatix.common.systems.AppSystem;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.ads.AdAction;
import lv.yarr.ads.AdType;
import lv.yarr.ads.AdsAnalytics;
import lv.yarr.ads.Pausable;
import lv.yarr.analytics.aldatro.AldatroGDX;
import lv.yarr.common.tap.TouchOverlay;
import lv.yarr.defence.analytics.AnalyticsWrapper;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.TimeUtil;
import lv.yarr.defence.common.UiSkinManager;
import lv.yarr.defence.data.DataValidator;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.GameDataStorage;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.BannerShowRequestedEvent;
import lv.yarr.defence.events.GameDataReloadedEvent;
import lv.yarr.defence.gdpr.GdprManager;
import lv.yarr.defence.logic.GameLogic;
import lv.yarr.defence.overlay.DefenceOverlayManager;
import lv.yarr.defence.overlay.gdpr.GdprOverlayParams;
import lv.yarr.defence.purchases.DebugPurchaseManager;
import lv.yarr.defence.purchases.PurchaseController;
import lv.yarr.defence.purchases.PurchasesHandler;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfo;
import lv.yarr.defence.screens.game.entities.info.BuildingsInfoParser;
import lv.yarr.defence.screens.game.entities.info.ElementsInfo;
import lv.yarr.defence.screens.game.entities.info.ElementsInfoParser;
import lv.yarr.defence.screens.game.entities.info.skills.SkillsInfo;
import lv.yarr.defence.screens.game.entities.info.skills.SkillsInfoParser;
import lv.yarr.defence.screens.splash.SplashScreen;
import lv.yarr.defence.systems.ElementsSystem;
import lv.yarr.defence.systems.FreePremiumSystem;
import lv.yarr.defence.systems.MapBoostSystem;
import lv.yarr.defence.systems.NotificationSystem;
import lv.yarr.defence.systems.ResearchSystem;
import lv.yarr.defence.systems.ShopPricesSetterSystem;
import lv.yarr.defence.systems.TimePlayedTrackSystem;
import lv.yarr.defence.utils.SafeInsets;

public class App extends ApplicationAdapter
        implements SplashScreen.CompletionListener,
            Pausable
{
    private static final String TAG = App.class.getSimpleName();

    static {
        // This runs once at class load, so the FreeType texture size limit is in place before any
        // font is generated.
        FreeTypeFontGenerator.setMaxTextureSize(4096);
    }

    private static App instance;

    private final AppParams params;
    private final ActionResolver actionResolver;
    private final PurchaseManager purchaseManager;

    private final PrioritizedInputMultiplexer inputMultiplexer;
    private final EventManager eventManager;
    private final PauseManager pauseManager;
    private final AdsAnalytics adsAnalytics;

    /**
     * Not final because dispose() sets it to null and create() builds a new one on restart.
     */
    private StackScreenManager screenManager;

    private final Array<AppSystem> systems = new Array<AppSystem>();

    private I18NBundle commonBundle;
    private AssetManager assets;
    private DefenceOverlayManager overlayManager;
    private UiSkinManager uiSkinManager;

    private Settings settings;
    private PurchaseController purchaseController;
    private NotificationSystem notificationSystem;
    private FreePremiumSystem freePremiumSystem;
    private TimePlayedTrackSystem timePlayedTrackSystem;
    private ResearchSystem researchSystem;
    private ElementsSystem elementsSystem;
    private TouchOverlay touchOverlay;
    private GdprManager gdprManager;

    private Preferences userPrefs;
    private AnalyticsWrapper analyticsWrapper;

    /** Last known screen size, updated on every resize */
    private Vector2 currentScreenSize = new Vector2();

    /** The size of the padding at the bottom of the screen in pixels without Safe Area Insets */
    private int currentPadNoInsets = 0;

    /** The size of the padding at the bottom of the screen in pixels with the Safe Area Insets included*/
    private int currentPad = 0;

    private GameData gameData;
    private BuildingsInfo buildingsInfo;
    private ElementsInfo elementsInfo;
    private SkillsInfo skillsInfo;
    private GameLogic gameLogic;
    private GameDataStorage gameDataStorage;

    /**
     * Set through setPaused; while true, render() skips all updating and drawing.
     */
    private boolean paused;

    public App(AppParams params, ActionResolver actionResolver, PurchaseManager purchaseManager) {
        this.params = params;
        this.actionResolver = actionResolver;
        this.purchaseManager = purchaseManager;

        inputMultiplexer = new PrioritizedInputMultiplexer();
        // Integer.MAX_VALUE removes any pointer limit the multiplexer would otherwise apply.
        inputMultiplexer.setMaxPointers(Integer.MAX_VALUE);
        eventManager = new RegularEventManager();
        pauseManager = new PauseManager();
        // Ad events come back to this inner handler, which updates counters in user prefs and can
        // trigger the banner pad.
        adsAnalytics = new AdsEventHandler();

        // The singleton is set here, not in create(). dispose() clears it, so inst() throws once
        // disposed (restartGame() sets it again).
        instance = this;
    }

    public static App inst() {
        // Fails fast with a message instead of handing callers null, both before construction and
        // after dispose().
        if (instance == null) throw new NullPointerException("App is not initialized yet!");
        return instance;
    }

    public static boolean isInst() {
        return instance != null;
    }

    //region Init

    @Override
    public void create() {
        // When the safe-area insets change, the pad is recomputed and the last known screen size
        // is laid out again with it.
        SafeInsets.getInstance().addInsetsUpdateCallback(new Runnable() {
            @Override
            public void run() {
                updatePad();
                resize();
            }
        });

        userPrefs = Gdx.app.getPreferences("user.xml");
        screenManager = new StackScreenManager();
        // Settings live in their own preferences file named by getAppName(), separate from the
        // user.xml ad counters.
        settings = new Settings(Gdx.app.getPreferences(getAppName()));

        // Loads the common strings bundle, read as UTF-16; getString and getFormattedString both
        // read from it.
        commonBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/common"), "UTF-16");
        // Created here rather than in initSystems so it exists before loading ends; initSystems
        // later adds this same instance to the update list.
        notificationSystem = new NotificationSystem();

        // Configure logging level
        Gdx.app.setLogLevel(params.debug ? Application.LOG_DEBUG : Application.LOG_INFO);
        if (params.debug) Gdx.app.log(TAG, "Debug mode is ON");

        // Set up input
        inputMultiplexer.addProcessor(new GlobalInputHandler(), -Integer.MAX_VALUE);
        // The debug key handler is registered only when params.debug is set, so F1, F2, F8 and F9
        // do nothing otherwise.
        if (params.debug) inputMultiplexer.addProcessor(new GlobalDebugInputHandler(), Integer.MAX_VALUE);
        // Lets the platform back key arrive as a keyDown for GlobalInputHandler instead of leaving
        // the app.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(inputMultiplexer);

        analyticsWrapper = new AnalyticsWrapper(actionResolver);
        overlayManager = new DefenceOverlayManager();
        // Both global handlers, the overlays and the touch overlay share this one multiplexer and
        // are ordered only by these priority numbers.
        inputMultiplexer.addProcessor(overlayManager.getInput(), 10000);
        initPurchases();
        // The splash screen receives this App as its CompletionListener and calls onLoadFinished
        // with the loaded assets.
        screenManager.showScreen(new SplashScreen(params.lazyLoad, this));

        // The App is also passed as the Pausable, so the ads side can stop rendering through
        // setPaused.
        getActionResolver().getAds().init(false, this);
        getActionResolver().getAds().cacheRewardedVideo();

        //Initialize touch overlay
        touchOverlay = new TouchOverlay(1242, 2208);
        touchOverlay.setTouchRadiusRate(0.03f);
        inputMultiplexer.addProcessor(touchOverlay.getStage(), 1000);
        GameAnalyst.logAppStart();
    }

    private void initPurchases() {
        PurchaseManager purchaseManager;
        // A debug run or a missing platform manager falls back to DebugPurchaseManager, so the
        // controller always gets a non-null manager.
        if (params.debug || this.purchaseManager == null) {
            purchaseManager = new DebugPurchaseManager();
        } else {
            purchaseManager = this.purchaseManager;
        }

        purchaseController = new PurchaseController(purchaseManager);
        PurchasesHandler purchasesHandler = new PurchasesHandler();
        // One handler object receives both successful purchases and successful restores.
        purchaseController.setSuccessfulPurchaseListener(purchasesHandler);
        purchaseController.setSuccessfulRestoreListener(purchasesHandler);
    }

    /**
     * Insertion order is the order in which render() updates systems and pause()/resume() notify
     * them. dispose() clears the list, so a restart followed by another load does not add them
     * twice.
     */
    private void initSystems() {
        timePlayedTrackSystem = new TimePlayedTrackSystem();
        systems.add(timePlayedTrackSystem);
        systems.add(researchSystem = new ResearchSystem());
        systems.add(elementsSystem = new ElementsSystem());
        systems.add(new ShopPricesSetterSystem());
        systems.add(freePremiumSystem = new FreePremiumSystem());
        systems.add(notificationSystem);
        systems.add(new MapBoostSystem());
    }

    @Override
    public void onLoadFinished(AssetManager assets) {
        this.assets = assets;
        // initData must come first: it creates elementsSystem through initSystems, which the next
        // line needs.
        initData();
        elementsSystem.init();
        uiSkinManager = new UiSkinManager(assets);
        gdprManager = new GdprManager();

        // Init GDPR Manager.
        gdprManager.init();

        screenManager.showScreen(new GameScreen());
    }

    private void initData() {
        buildingsInfo = BuildingsInfoParser.parseInfo();
        elementsInfo = ElementsInfoParser.parseInfo();
        skillsInfo = SkillsInfoParser.parseInfo();

        gameDataStorage = new GameDataStorage(buildingsInfo);
        // Each map in the loaded data is checked by DataValidator before GameLogic is built on top
        // of it.
        gameData = gameDataStorage.load();
        for (ObjectMap.Entry entry : gameData.getMapsData()) {
            DataValidator.validateMap((MapData) entry.value);
        }

        gameLogic = new GameLogic(gameData, gameDataStorage, buildingsInfo);

        initSystems();
    }

    @Override
    public void dispose() {
        super.dispose();

        // The event manager is cleared before screens are disposed. Input is detached before the
        // multiplexer is emptied, so no event reaches processors mid-teardown.
        eventManager.clear();
        screenManager.dispose();
        screenManager = null;
        Gdx.input.setInputProcessor(null);
        inputMultiplexer.clear();
        // These fields are null-checked because dispose() can run before loading has finished,
        // while uiSkinManager and assets are still unset.
        if (overlayManager != null) {
            overlayManager.dispose();
            overlayManager = null;
        }
        if (uiSkinManager != null) {
            uiSkinManager.dispose();
            uiSkinManager = null;
        }
        if (assets != null) {
            assets.dispose();
            assets = null;
        }

        for (int i = 0; i < systems.size; i++) {
            systems.get(i).dispose();
        }
        systems.clear();

        touchOverlay.dispose();

        instance = null;
    }
    //endregion

    //region Lifecycle

    public void resize() {
        // Re-lays out using the last size passed to resize(int, int); before any resize that size
        // is 0 × 0.
        resize((int)currentScreenSize.x, (int)currentScreenSize.y);
    }

    @Override
    public void resize(int width, int height) {
        // Stores the full size but gives screens, overlays and the touch overlay the height minus
        // the bottom pad. For example, 1080 × 1920 with a pad of 134 becomes 1080 × 1786.
        currentScreenSize.set(width, height);

        screenManager.resize(width, height - currentPad);
        overlayManager.resize(width, height - currentPad);
        touchOverlay.onResize(width, height - currentPad);
    }

    @Override
    public void render() {
        // Every frame, checking if Insets have updated
        SafeInsets.getInstance().checkInsetsUpdate();

        // The insets check above runs even while paused; everything below stops until
        // setPaused(false).
        if (paused) return;

        float deltaTime = TimeUtil.getDeltaTimeLimited();
        // Only screens get the delta after pauseManager. Overlays, systems and the touch overlay
        // keep the raw delta, so they still run while gameplay is paused through it.
        float affectedDeltaTime = pauseManager.affect(deltaTime);

        // Update and render screens
        screenManager.render(affectedDeltaTime);
        overlayManager.render(deltaTime);

        // Update app systems
        for (int i = 0; i < systems.size; i++) {
            systems.get(i).update(deltaTime);
        }

        // Drawn after everything else, so touch ripples appear on top of screens and overlays.
        touchOverlay.update(deltaTime);
    }

    @Override
    public void resume() {
        super.resume();
        AldatroGDX.onResume();
        // Input is reattached here because pause() sets the input processor to null.
        Gdx.input.setInputProcessor(inputMultiplexer);
        screenManager.resume();
        overlayManager.resume();

        GameAnalyst.logAppResume();

        // Notify app systems about state change
        for (AppSystem system : systems) {
            system.onResume();
        }
    }

    @Override
    public void pause() {
        super.pause();
        AldatroGDX.onPause();
        // Detaching the multiplexer means no input is delivered while the app is paused.
        Gdx.input.setInputProcessor(null);
        screenManager.pause();
        overlayManager.pause();

        // Notify app systems about state change
        for (AppSystem system : systems) {
            system.onPause();
        }
    }
    //endregion

    public void resetProgress(MapData mapData, double coins) {
        // The current state is saved, and the old GameLogic is marked obsolete, before the storage
        // for mapData is reset and reloaded.
        gameLogic.saveWholeState(false);
        gameLogic.setObsoleteData(true);
        gameDataStorage.reset(mapData);
        gameData = gameDataStorage.load();
        // After the reload, the selected map gets the given coins silently and the map of
        // mapData's type takes mapData's params. A fresh GameLogic then wraps the new data.
        gameData.getSelectedMapData().setCoinsSilent(coins);
        gameData.getMapData(mapData.getType()).copyParams(mapData);
        gameLogic = new GameLogic(gameData, gameDataStorage, buildingsInfo);

        // Listeners hear about the new data before a fresh GameScreen replaces the current one.
        GameDataReloadedEvent.dispatch(App.inst().getEvents());

        screenManager.showScreen(new GameScreen());
    }

    public String getString(String key) {
        return commonBundle.get(key);
    }

    public String getFormattedString(String key, Object... args) {
        return commonBundle.format(key, args);
    }

    //region Getters

    public AppParams getParams() {
        return params;
    }

    public ActionResolver getActionResolver() {
        return actionResolver;
    }

    public PrioritizedInputMultiplexer getInput() {
        return inputMultiplexer;
    }

    public EventManager getEvents() {
        return eventManager;
    }

    public PauseManager getPauseManager() {
        return pauseManager;
    }

    public AssetManager getAssets() {
        return assets;
    }

    public DefenceOverlayManager getOverlays() {
        return overlayManager;
    }

    public GameData getGameData() {
        return gameData;
    }

    public BuildingsInfo getBuildingsInfo() {
        return buildingsInfo;
    }

    public ElementsInfo getElementsInfo() {
        return elementsInfo;
    }

    public SkillsInfo getSkillsInfo() {
        return skillsInfo;
    }

    public GameLogic getGameLogic() {
        return gameLogic;
    }

    public UiSkinManager getUiSkin() {
        return uiSkinManager;
    }

    public Settings getSettings() {
        return settings;
    }

    public TimePlayedTrackSystem getTimePlayedTrackSystem() {
        return timePlayedTrackSystem;
    }

    public PurchaseController getPurchaseController() {
        return purchaseController;
    }

    public NotificationSystem getNotificationSystem() {
        return notificationSystem;
    }

    public FreePremiumSystem getFreePremiumSystem() {
        return freePremiumSystem;
    }

    public AdsAnalytics getAdsAnalytics() {
        return adsAnalytics;
    }

    public ResearchSystem getResearchSystem() {
        return researchSystem;
    }

    public ElementsSystem getElementsSystem() {
        return elementsSystem;
    }

    public AnalyticsWrapper getAnalyticsWrapper() {
        return analyticsWrapper;
    }

    public float getCurrentPad() {
        return currentPad;
    }

    /** Returns pad that is calculated in a screen's camera viewport space (pixels from the Top screen) .*/
    public float getCurrentPad(Camera camera) {
        // Converts the pixel pad into camera units: the screen point currentPad pixels below the
        // top is unprojected, and its distance below viewportHeight is returned. For example, with
        // viewport height 2208 on a 1104-pixel-tall screen and a view starting at y = 0, pad 100
        // maps to about y 2008, giving about 200.
        Vector3 pos = new Vector3(0, currentPad, 0);
        camera.unproject(pos);
        pos.y = camera.viewportHeight - pos.y;
        return pos.y;
    }

    public float getCurrentPadNoInsets(Camera camera) {
        // Same conversion as getCurrentPad(Camera), but for the pad without the safe-area inset.
        Vector3 pos = new Vector3(0, currentPadNoInsets, 0);
        camera.unproject(pos);
        pos.y = camera.viewportHeight - pos.y;
        return pos.y;
    }

    public void setCurrentPadNoInsets(int currentPadNoInsets) {
        this.currentPadNoInsets = currentPadNoInsets;
    }

    private void updatePad() {
        // Until a positive base pad is set, as onBannerRequested does, currentPad stays 0 and
        // safe-area insets are ignored.
        if (currentPadNoInsets <= 0) return;

        int insetsPad = (int)SafeInsets.getInstance().getBottomInset();
        // For example, base pad 100 and bottom inset 34 give currentPad 134.
        currentPad = currentPadNoInsets + insetsPad; // Update the pad
    }

    private void restartGame() {
        // Held pauses are released first so pauses from the old session do not carry over.
        pauseManager.releaseAll();
        dispose();
        // dispose() clears the singleton; this same App starts again.
        instance = this;
        // create() rebuilds input, purchases, ads, overlays and the splash screen; loading then
        // runs again to rebuild data and systems.
        create();
    }

    private void restartCurrentScreen() {
        Screen screen = screenManager.getCurrentScreen();

        // Screens implementing ResetScreenInstanceProvider build their own replacement. Other
        // screens need a no-argument constructor for reflection, and a failure there is only
        // logged.
        if (screen instanceof ResetScreenInstanceProvider) {
            Gdx.app.debug(TAG, "Restarting " + screen.getClass().getSimpleName() + " through new instance using ResetScreenInstanceProvider.");
            ResetScreenInstanceProvider instanceProvider = (ResetScreenInstanceProvider) screen;
            Screen newScreen = instanceProvider.createResetScreenInstance();
            screenManager.showScreen(newScreen);
        } else {
            // Use reflection for creating a new screen instance.
            Class<? extends Screen> screenClass = screen.getClass();
            try {
                Gdx.app.debug(TAG, "Restarting " + screen.getClass().getSimpleName() + " through new instance using reflection.");
                Screen newScreen = ClassReflection.newInstance(screenClass);
                screenManager.showScreen(newScreen, false);
            } catch (ReflectionException ex) {
                Gdx.app.error("App", "Can't instantiate new " + screenClass.getSimpleName() + " through reflection.", null);
            }
        }
    }

    //endregion

    @Override
    public void setPaused(boolean paused) {
        // Called by the ads side through Pausable; while true, render() returns right after the
        // insets check.
        this.paused = paused;
    }

    public void onBannerRequested() {
        // A banner request reserves a fixed 100-pixel base pad, adds the current bottom inset and
        // re-lays out at the last size, then notifies listeners.
        inst().setCurrentPadNoInsets(100);
        inst().updatePad();
        inst().resize();

        BannerShowRequestedEvent.dispatch(getEvents());
    }

    /**
     * Name of the preferences file that backs Settings.
     */
    private String getAppName() {
        return "color-defence";
    }

    private class GlobalInputHandler extends InputAdapter {
        @Override
        public boolean keyDown(int keycode) {
            // Handling "back" virtual button on Android
            if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
                // Close current screen
                if (screenManager.getCurrentScreen() != null) {
                    screenManager.closeCurrentScreen();
                }
                return true;
            }
            return super.keyDown(keycode);
        }
    }

    private class GlobalDebugInputHandler extends InputAdapter {
        @Override
        public boolean keyDown(int keycode) {
            // F8 restarts the whole app, F9 recreates the current screen, F2 toggles touch ripples
            // and F1 shows the consent overlay; other keys fall through unhandled.
            switch (keycode) {
                // Restart whole application
                case Keys.F8: {
                    restartGame();
                    return true;
                }
                // Restart current screen
                case Keys.F9: {
                    restartCurrentScreen();
                    return true;
                }
                // Toggle TouchOverlay
                case Keys.F2: {
                    touchOverlay.setActive(!touchOverlay.isActive());
                    return true;
                }

                case Keys.F1: {
                    overlayManager.showGdpr(new GdprOverlayParams(), null);
                    return true;
                }
            }
            return super.keyDown(keycode);
        }
    }


    private class AdsEventHandler implements AdsAnalytics {

        @Override
        public void logAdEvent(AdType adType, AdAction adAction) {
            // Only banner REQUEST and the VIEW and CLICK actions of interstitial and rewarded ads
            // are acted on; other type and action pairs are ignored.
            switch (adType) {
                case BANNER:
                    onBanner(adAction);
                    break;
                case INTERSTITIAL:
                    onInterstitial(adAction);
                    break;
                case REWARDED:
                    onRewarded(adAction);
                    break;
            }
        }

        private void onBanner(AdAction adAction) {
            switch (adAction) {
                case REQUEST:
                    App.inst().onBannerRequested();
                    break;
            }
        }

        private void onInterstitial(AdAction adAction) {
            switch (adAction) {
                case VIEW:
                    onInterstitialShow();
                    break;

                case CLICK:
                    onInterstitialClick();
                    break;
            }
        }

        private void onRewarded(AdAction adAction) {
            switch (adAction) {
                case VIEW:
                    onRewardedShow();
                    break;

                case CLICK:
                    onRewardedClick();
                    break;
            }
        }

        private void onInterstitialShow() {
            incAndIdentify("interstitialShow", "interstitialShow");
        }

        private void onInterstitialClick() {
            incAndIdentify("interstitialClick", "interstitialClick");
        }

        private void onRewardedShow() {
            incAndIdentify("rewardedShow", "rewardedShow");
        }

        private void onRewardedClick() {
            incAndIdentify("rewardedClick", "rewardedClick");
        }

        private void incAndIdentify(String prefKey, String eventName) {
            // Counters live in user.xml and are flushed at once. For example, the third rewarded
            // view stores 3 and sends rewardedShow = "3" as a user property.
            int i = userPrefs.getInteger(prefKey, 0);
            userPrefs.putInteger(prefKey, ++i);
            userPrefs.flush();

            Map<String, String> map = new HashMap<String, String>();
            map.put(eventName, String.valueOf(i));
            actionResolver.getAnalyticService().identifyUser(map);
        }
    }
}
