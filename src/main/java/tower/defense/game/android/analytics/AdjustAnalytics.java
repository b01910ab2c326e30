/*
 * Sends a few game milestones and purchase revenue to Adjust and ties the Adjust session to the
 * Android lifecycle. onCreate starts Adjust, opens the adjust_prefs.xml preferences and loads
 * whether the island-change event was already sent. logEvent turns LevelCompleted into milestone
 * events and MapChanged into that one-time event, whose flag lives in the same preferences. Other
 * event names, user identity, start and GDPR changes are ignored.
 */
package tower.defense.game.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;

public class AdjustAnalytics extends Analytics<Map<String, String>> implements AndroidLifecycleListener {
    private static final String ADJUST_EVENT_ISLAND_CHANGE = "f3e4ya";
    private static final String ADJUST_EVENT_LEVEL_10 = "am0i9m";
    private static final String ADJUST_EVENT_LEVEL_20 = "nk1lpb";
    private static final String ADJUST_EVENT_LEVEL_30 = "w62tf8";
    private static final String ADJUST_EVENT_REVENUE = "6yzuu3";

    private final Context appContext;
    /**
     * Mirrors the persisted flag; it is loaded in onCreate and set by sendIslandChangedEvent.
     */
    private boolean isIslandChangeAlreadySend = false;
    private Preferences adjustPrefs;

    public AdjustAnalytics(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    private void sendIslandChangedEvent() {
        // Before onCreate there are no preferences, so the event is dropped and the flag stays
        // false, which lets a later MapChanged try again.
        if (adjustPrefs == null) {
            return;
        }
        // The flag is stored and flushed before tracking, so a restart after this point will not
        // send the event a second time.
        isIslandChangeAlreadySend = true;
        adjustPrefs.putBoolean("island_change_event_sent", true);
        adjustPrefs.flush();
        Adjust.trackEvent(new AdjustEvent(ADJUST_EVENT_ISLAND_CHANGE));
    }

    @Override
    public void logEvent(String event, Map<String, String> properties) {
        switch (event) {
            case "LevelCompleted":
                // Integer.valueOf throws NumberFormatException when the level is missing or not a
                // number; zero and negative levels send nothing.
                int level = Integer.valueOf(properties.get("level"));
                if (level <= 0) {
                    return;
                }
                // The three checks are independent, so one level can fire several events: level 30
                // fires the 10 and 30 events, and level 60 fires all three.
                if (level % 10 == 0) {
                    Adjust.trackEvent(new AdjustEvent(ADJUST_EVENT_LEVEL_10));
                }
                if (level % 20 == 0) {
                    Adjust.trackEvent(new AdjustEvent(ADJUST_EVENT_LEVEL_20));
                }
                if (level % 30 == 0) {
                    Adjust.trackEvent(new AdjustEvent(ADJUST_EVENT_LEVEL_30));
                }
                break;
            case "MapChanged":
                // The island change event is sent only once per install
                if (!isIslandChangeAlreadySend) {
                    sendIslandChangedEvent();
                }
                break;
        }
    }

    @Override
    public void logRevenue(String event, RevenueParams revenue) {
        AdjustEvent adjustEvent = new AdjustEvent(ADJUST_EVENT_REVENUE);
        // The price arrives as a string and is parsed with Float.valueOf, which throws if it is
        // not a number.
        adjustEvent.setRevenue(Float.valueOf(revenue.price), revenue.currency);
        adjustEvent.setOrderId(revenue.orderId);
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void identifyUser(Map<String, String> properties) {
    }

    @Override
    public void onCreate(Application application) {
        AdjustConfig adjustConfig = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", "production");
        Adjust.onCreate(adjustConfig);
        adjustPrefs = Gdx.app.getPreferences("adjust_prefs.xml");
        isIslandChangeAlreadySend = adjustPrefs.getBoolean("island_change_event_sent", false);
    }

    @Override
    public void onStart(Application application) {
    }

    @Override
    public void onPause(Application application) {
        // Pause and resume are forwarded to Adjust so that its session tracking follows the app's
        // foreground time.
        Adjust.onPause();
    }

    @Override
    public void onResume(Application application) {
        Adjust.onResume();
    }

    @Override
    public void onGdprSettingChanged(boolean isAllow) {
    }
}
