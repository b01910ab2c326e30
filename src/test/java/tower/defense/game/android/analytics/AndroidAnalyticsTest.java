/*
 * These tests drive the AndroidAnalyticsService that AndroidActionResolver builds, through both
 * GameAnalyst's static calls and direct logEvent calls. They check what reaches Firebase,
 * Facebook, Adjust and AppsFlyer, and what AldatroJava posts to a MockWebServer. Lifecycle calls
 * must come in order for a backend to take events: onCreate configures Adjust and AppsFlyer,
 * onStart starts AppsFlyer, and onResume/onPause toggle Adjust. One test builds a service by hand
 * with a backend that always throws, to show that each failure goes to the error handler while the
 * other backends still work.
 */
package tower.defense.game.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.aldatro.AldatroJava;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;
import lv.yarr.defence.analytics.GameAnalyst;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import tower.defense.game.android.AndroidActionResolver;
import tower.defense.game.android.AndroidHarness;

/** The analytics backends as AndroidActionResolver joins them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAnalyticsTest {
    /**
     * A fresh harness per test; its constructor clears saved preferences, so flags such as the
     * island change start unset.
     */
    private AndroidHarness h;
    private Application application;
    /**
     * Only the Aldatro test creates a server, which is why tearDown checks it for null.
     */
    private MockWebServer server;

    @Before
    public void setUp() {
        h = new AndroidHarness();
        application = h.activity.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a later test does not post events to a server that has been shut down.
        System.clearProperty(AldatroJava.EVENTS_URL_PROPERTY);
        if (server != null) server.shutdown();
    }

    /** D1 */
    @Test
    public void gameEventsReachEveryBackendAndTheLifecycleReachesTheSdks() {
        // Each lifecycle step is checked right after its call, so a step that does too little
        // shows up at that point.
        h.analytics.onCreate(application);
        assertNotNull(Adjust.getConfig());
        assertNotNull(AppsFlyerLib.getInstance().getDevKey());
        h.analytics.onStart(application);
        assertTrue(AppsFlyerLib.getInstance().isStarted());
        h.analytics.onResume(application);
        assertTrue(Adjust.isResumed());

        GameAnalyst.logPurchaseStarted("idle_defence.no_ads");
        // The price goes in as the string "4.99"; Adjust receives it as a double and Firebase as a
        // string.
        GameAnalyst.logRevenue("GPA.1234", "idle_defence.no_ads", "4.99", "USD");

        assertEquals("idle_defence.no_ads", h.firebaseEvent("purchase_start").getString("sku"));
        assertEquals("idle_defence.no_ads", AndroidHarness.facebookEvent("purchase_start").getString("sku"));
        Bundle purchase = h.firebaseEvent(FirebaseAnalytics.Event.PURCHASE);
        assertEquals("4.99", purchase.getString(FirebaseAnalytics.Param.PRICE));
        assertEquals("USD", purchase.getString(FirebaseAnalytics.Param.CURRENCY));
        // Quantity is stored as the string "1", not as a number.
        assertEquals("1", purchase.getString(FirebaseAnalytics.Param.QUANTITY));
        assertEquals("idle_defence.no_ads", purchase.getString(FirebaseAnalytics.Param.ITEM_ID));
        List<AdjustEvent> adjust = Adjust.getTrackedEvents();
        // Only the revenue call produced an Adjust event; purchase_start reached Firebase and
        // Facebook but not Adjust.
        assertEquals(1, adjust.size());
        assertEquals("6yzuu3", adjust.get(0).getEventToken());
        // The revenue parsed from "4.99" is compared within 1e-4, since it is a double.
        assertEquals(4.99, adjust.get(0).getRevenue(), 1e-4);
        assertEquals("USD", adjust.get(0).getCurrency());
        assertEquals("GPA.1234", adjust.get(0).getOrderId());

        h.analytics.onPause(application);
        // onPause undoes onResume's flag.
        assertFalse(Adjust.isResumed());
    }

    /** The game sends events that have no parameters (AppStart, AppResume, MinutesPlayed...) as null. */
    @Test
    public void eventsWithoutParametersReachTheBackends() {
        // The backends are started first, so logAppStart is taken by each of them.
        h.launch();
        GameAnalyst.logAppStart();
        // logAppStart passes null parameters, and the event is still recorded by name.
        assertNotNull(h.firebaseEvent("AppStart"));
        assertNotNull(AndroidHarness.facebookEvent("AppStart"));
    }

    /** Each backend is on its own, for events and lifecycle alike. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aFailingBackendStopsNoOtherAndItsErrorGoesToTheHandler() {
        // Every exception the service catches from a backend is added here.
        List<Exception> errors = new ArrayList<>();
        // The cast through the raw type gives it the Analytics<Map> type that Broken also has; the
        // suppressed warnings cover this cast.
        Analytics<Map> adjust = (Analytics) new AdjustAnalytics(h.activity);
        // Broken comes first, so every call reaches it before the working backends.
        AndroidAnalyticsService service = AndroidAnalyticsService.create(new Broken())
                .with(new FacebookAnalytics(h.activity))
                .with(adjust)
                .errorHandler(errors::add)
                .build();

        service.logEvent("ShopScreenOpened", params("game_mode", "common"));
        service.onCreate(application);
        service.onResume(application);

        assertNotNull(AndroidHarness.facebookEvent("ShopScreenOpened"));
        assertNotNull(Adjust.getConfig());
        assertTrue(Adjust.isResumed());
        // Three errors, one for each call Broken received: logEvent, onCreate and onResume.
        assertEquals(3, errors.size());
    }

    /** D2 (AldatroAnalyticsAndroid as the AldatroGDX platform, to AldatroJava's server). */
    @Test
    public void gameEventsReachTheAldatroServerAsTheirMappedValues() throws Exception {
        server = new MockWebServer();
        server.start();
        // AldatroJava reads its events URL from this property, so its batches go to the local
        // server.
        System.setProperty(AldatroJava.EVENTS_URL_PROPERTY, server.url("/mobile/events/").toString());
        Settings.Secure.putString(h.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3b2a1c0d9e8f70");
        // These two ids are read at launch; the last assertions expect the advertising id back as
        // device_idfa.
        AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
        // The advertising id lookup runs at once instead of on AsyncTask's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        h.launch();
        // The idle runs the work that launch posted to the main looper and the render thread
        // before events are logged.
        h.idle();
        // The level is given as the string "7"; the level_start assertion expects it back as the
        // integer 7.
        h.analytics.logEvent("LevelStarted", params("level", "7", "game_mode", "common"));
        GameAnalyst.logPurchaseStarted("idle_defence.no_ads");
        GameAnalyst.logStartRewarded("double_reward");
        GameAnalyst.logAppStart();
        // AldatroJava posts its batch at once on an app_start event (otherwise every 5 s).
        h.analytics.logEvent("app_start", params("source", "launcher"));

        // Batches up to the one with app_start (a slow machine may pass the 5 s on the way).
        Map<String, JSONObject> events = new HashMap<>();
        // Each batch is a JSON array, and its events are keyed by name, so a later event of the
        // same name replaces an earlier one.
        while (!events.containsKey("app_start")) {
            // A null request after 10 s fails the test rather than letting the loop wait forever.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            JSONArray batch = new JSONArray(request.getBody().readUtf8());
            for (int i = 0; i < batch.length(); i++) {
                events.put(batch.getJSONObject(i).getString("event"), batch.getJSONObject(i));
            }
        }
        // session_start is logged by no call in the test body, so it comes from the launch.
        assertTrue(events.containsKey("session_start"));
        assertEquals(7, events.get("level_start").getInt("level"));
        assertEquals("7", events.get("level_start").getString("context"));
        assertEquals("idle_defence.no_ads", events.get("purchase_start").getString("context"));
        assertEquals("double_reward", events.get("rew_start").getString("context"));
        assertTrue(events.containsKey("AppStart"));
        // An event name with no mapping keeps its name, and its context is the parameter map's
        // toString, "{source=launcher}".
        assertEquals("{source=launcher}", events.get("app_start").getString("context"));
        JSONObject last = events.get("app_start");
        assertEquals("d37e04875cdcb6a2c5e9ad2bdb4b56fe", last.getString("device_id"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", last.getString("device_idfa"));
    }

    /** LevelCompleted milestones and the first island change (Adjust, AppsFlyer). */
    @Test
    public void levelMilestonesAndTheFirstIslandChangeGoToAdjustAndAppsFlyer() {
        // Started first, so AppsFlyer is initialised and takes the milestone events.
        h.launch();
        // Level 30 gives two AppsFlyer milestones, one for 10 levels and one for 30, though only
        // one event was logged.
        h.analytics.logEvent("LevelCompleted", params("level", "30", "game_mode", "common"));
        h.analytics.logEvent("MapChanged", params("game_mode", "desert"));
        // The second island change adds nothing; only the first MapChanged is sent.
        h.analytics.logEvent("MapChanged", params("game_mode", "ice"));

        assertEquals(Arrays.asList("am0i9m", "w62tf8", "f3e4ya"), adjustTokens());
        List<String> appsFlyer = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            appsFlyer.add(event.name);
        }
        assertEquals(Arrays.asList("10_levels_complete", "30_levels_complete"), appsFlyer);

        // The next start of the app remembers that the island change was sent.
        AndroidActionResolver next = new AndroidActionResolver(h.activity, false);
        next.getAnalyticService().onCreate(application);
        next.getAnalyticService().logEvent("MapChanged", params("game_mode", "alien"));
        // The list is unchanged: "alien" produced no Adjust event.
        assertEquals(Arrays.asList("am0i9m", "w62tf8", "f3e4ya"), adjustTokens());
    }

    /** A debug build leaves AppsFlyer alone. */
    @Test
    public void aDebugBuildNeitherInitialisesNorStartsAppsFlyer() {
        // The true flag makes the resolver a debug build.
        AndroidAnalyticsService debug = new AndroidActionResolver(h.activity, true).getAnalyticService();
        debug.onCreate(application);
        debug.onStart(application);
        // No dev key and not started: in a debug build, onCreate and onStart both leave AppsFlyer
        // untouched.
        assertNull(AppsFlyerLib.getInstance().getDevKey());
        assertFalse(AppsFlyerLib.getInstance().isStarted());
    }

    /**
     * The event tokens Adjust tracked, oldest first, copied so later tracking does not change the
     * returned list.
     */
    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            tokens.add(event.getEventToken());
        }
        return tokens;
    }

    /**
     * The arguments are taken in key-value pairs: ("level", "7", "game_mode", "common") gives
     * {level=7, game_mode=common}. An odd count throws on the last key, because i + 1 is out of
     * range.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A backend whose every call fails. */
    @SuppressWarnings("rawtypes")
    private static class Broken extends Analytics<Map> implements AndroidLifecycleListener {
        @Override
        public void logEvent(String name, Map params) {
            // Each method throws with its own name as the message, so any error that reaches the
            // handler shows which call failed.
            throw new IllegalStateException("logEvent");
        }

        @Override
        public void logRevenue(String name, RevenueParams params) {
            throw new IllegalStateException("logRevenue");
        }

        @Override
        public void identifyUser(Map<String, String> params) {
            throw new IllegalStateException("identifyUser");
        }

        @Override
        public void onGdprSettingChanged(boolean allowed) {
            throw new IllegalStateException("onGdprSettingChanged");
        }

        @Override
        public void onStart(Application application) {
            throw new IllegalStateException("onStart");
        }

        @Override
        public void onPause(Application application) {
            throw new IllegalStateException("onPause");
        }

        @Override
        public void onResume(Application application) {
            throw new IllegalStateException("onResume");
        }

        @Override
        public void onCreate(Application application) {
            // onCreate throws too, so the lifecycle calls in the isolation test each add one
            // error.
            throw new IllegalStateException("onCreate");
        }
    }
}
