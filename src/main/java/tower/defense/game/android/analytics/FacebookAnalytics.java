/*
 * Forwards each game event to Facebook App Events with its parameters copied into a Bundle. The
 * logger is created in the constructor, so logEvent works without any lifecycle callback, and the
 * lifecycle methods themselves do nothing.
 */
package tower.defense.game.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;

public class FacebookAnalytics extends Analytics<Map> implements
        AndroidLifecycleListener {

    private final Context appContext;
    private AppEventsLogger fbLogger;

    public FacebookAnalytics(final Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.fbLogger = AppEventsLogger.newLogger(appContext);
    }

    @Override
    public void identifyUser(Map<String, String> params) {
    }

    @Override
    public void logRevenue(String sku, RevenueParams params) {
    }

    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onResume(Application application) {
    }

    @Override
    public void onPause(Application application) {
    }

    @Override
    public void onStart(Application application) {
    }

    @Override
    public void logEvent(String eventId, Map parameters) {
        // Keys are converted with toString. Each value must be a String or null, since any other
        // type fails the cast with ClassCastException.
        Bundle eventParameters = new Bundle();
        for (Object key : parameters.keySet()) {
            eventParameters.putString(key.toString(), (String) parameters.get(key));
        }
        // An empty map still logs the event, with an empty Bundle.
        fbLogger.logEvent(eventId, eventParameters);
    }

    @Override
    public void onGdprSettingChanged(boolean enabled) {
    }

}
