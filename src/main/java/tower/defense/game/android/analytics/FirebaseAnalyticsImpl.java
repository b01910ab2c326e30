/*
 * Sends user properties, purchases and game events to Firebase Analytics. The FirebaseAnalytics
 * instance is obtained only in onCreate, so identifyUser, logRevenue and logEvent must be called
 * after onCreate. Event parameters are copied into a Bundle with every value turned into text, and
 * purchases use Firebase's standard purchase event.
 */
package tower.defense.game.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;

public class FirebaseAnalyticsImpl extends Analytics<Map> implements
        AndroidLifecycleListener {

    private final Context appContext;
    /**
     * Stays null until onCreate runs, and any call that uses it before then throws
     * NullPointerException.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsImpl(final Activity activity) {
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void identifyUser(Map<String, String> params) {
        // Each entry becomes a user property of the same name, and each value must be a String or
        // null.
        for (Object key : params.keySet())
            mFirebaseAnalytics.setUserProperty(key.toString(), (String) params.get(key));

    }

    @Override
    public void logRevenue(String sku, RevenueParams params) {
        // Maps the RevenueParams fields onto Firebase's standard purchase parameters, all as
        // strings, with params.sku as the item id.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.QUANTITY, params.quantity);
        bundle.putString(FirebaseAnalytics.Param.PRICE, params.price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, params.currency);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, params.sku);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    @Override
    public void onCreate(Application application) {
        // Get the FirebaseAnalytics singleton
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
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
        Bundle eventParameters = new Bundle();
        for (Object key : parameters.keySet()) {
            // Values are converted with toString, so non-string values are accepted but a null
            // value throws NullPointerException.
            eventParameters.putString(key.toString(), parameters.get(key).toString());
        }

        mFirebaseAnalytics.logEvent(eventId, eventParameters);
    }

    @Override
    public void onGdprSettingChanged(boolean enabled) {
    }

}
