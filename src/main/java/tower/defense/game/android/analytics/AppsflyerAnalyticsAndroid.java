/*
 * Starts the AppsFlyer SDK through lifecycle callbacks and reports level milestones to it.
 * onCreate initialises the SDK with a dev key and a conversion listener that only logs attribution
 * data, and onStart then starts tracking. Both return at once when isDebug is set. logEvent reacts
 * only to LevelCompleted, turning level numbers that are multiples of 10, 20 or 30 into milestone
 * events.
 */
package tower.defense.game.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;

public class AppsflyerAnalyticsAndroid extends Analytics<Map> implements AndroidLifecycleListener {

    private final Context appContext;
    /**
     * When true, the SDK is never initialised or started here, although logEvent still calls
     * AppsFlyerLib.
     */
    private boolean isDebug = false;

    public AppsflyerAnalyticsAndroid(final Activity activity, boolean isDebug) {
        this.appContext = activity.getApplicationContext();
        this.isDebug = isDebug;
    }

    @Override public void identifyUser(Map<String, String> map) {
    }

    @Override
    public void logRevenue(String sku, RevenueParams params) {

    }

    @Override
    public void onStart(Application application) {
        if (isDebug) return;
        // Relies on onCreate having already called init on the same singleton.
        AppsFlyerLib.getInstance().start(appContext);
    }

    @Override
    public void onPause(Application application) {

    }

    @Override
    public void onResume(Application application) {

    }

    @Override
    public void onCreate(Application application) {
        if (isDebug) return;
        // Every callback only writes to the Gdx log, so attribution data is not kept anywhere.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Gdx.app.log("Appsflyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Gdx.app.log("Appsflyer", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

                for (String attrName : attributionData.keySet()) {
                    Gdx.app.log("Appsflyer", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Gdx.app.log("Appsflyer", "error onAttributionFailure : " + errorMessage);
            }
        };

        String afDevKey = "YOUR_APPSFLYER_DEV_KEY";
        AppsFlyerLib.getInstance().init(afDevKey, conversionListener, appContext);

    }


    @Override
    public void logEvent(String eventId, Map eventParameters) {
        // Every event id other than LevelCompleted is ignored.
        switch (eventId) {
            case "LevelCompleted":
                // A missing or non-numeric "level" makes Integer.valueOf throw
                // NumberFormatException.
                int levelNum = Integer.valueOf((String) eventParameters.get("level"));
                // Level 0 would pass all three modulo checks below, so zero and negative levels
                // are skipped.
                if (levelNum <= 0) return;
                // The checks are independent, so one level can fire several events. Level 60 fires
                // all three, level 20 fires the 10 and 20 events, and level 50 fires only the 10
                // event.
                if (levelNum % 10 == 0) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerLib.getInstance().logEvent(appContext, "10_levels_complete", eventValue);
                }
                if (levelNum % 20 == 0) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerLib.getInstance().logEvent(appContext, "20_levels_complete", eventValue);
                }
                if (levelNum % 30 == 0) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerLib.getInstance().logEvent(appContext, "30_levels_complete", eventValue);
                }
                break;
        }
    }


    @Override public void onGdprSettingChanged(boolean enabled) {}
}
