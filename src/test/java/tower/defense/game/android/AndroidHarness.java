package tower.defense.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.applovin.mediation.ads.StandInAdServer;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.pay.android.googlebilling.VerifiedPurchaseManagerGoogleBilling;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.analytics.AnalyticsWrapper;
import lv.yarr.testsupport.HeadlessGdx;

import tower.defense.game.android.analytics.AndroidAnalyticsService;

/**
 * The Android side as AndroidLauncher joins it, under Robolectric, with the SDK stand-ins reset.
 * libGDX's Android backend needs EGL, which Robolectric lacks, so a plain Activity takes the
 * launcher's place and the headless backend gives Gdx.app (logging, preferences, posted
 * runnables). The App is constructed as the launcher constructs it; of App.create(), which needs
 * the GL backend, only what the platform services reach is done, as create() does it: the user
 * preferences, the analytics wrapper and the purchase controller.
 */
public final class AndroidHarness {
    public final Activity activity;
    public final AndroidActionResolver resolver;
    public final AndroidAnalyticsService analytics;
    public final AppsflyerPurchaseValidationAndroid purchaseValidation;
    public final VerifiedPurchaseManagerGoogleBilling purchaseManager;
    public final App app;

    public AndroidHarness() {
        HeadlessGdx.start();
        // What an earlier test posted to the render thread, and what it saved.
        ((HeadlessApplication) Gdx.app).executeRunnables();
        HeadlessGdx.clearPreferences();
        Adjust.reset();
        AdjustPurchase.reset();
        AppsFlyerLib.reset();
        AppEventsLogger.reset();
        FirebaseAnalytics.reset();
        AdvertisingIdClient.reset();
        AdSettings.reset();
        StandInAdServer.reset();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppParams params = new AppParams();
        resolver = new AndroidActionResolver(activity, params.debug);
        analytics = resolver.getAnalyticService();
        purchaseValidation = new AppsflyerPurchaseValidationAndroid(activity);
        purchaseManager = new VerifiedPurchaseManagerGoogleBilling(activity, purchaseValidation);
        app = new App(params, resolver, purchaseManager);

        set("userPrefs", Gdx.app.getPreferences("user.xml"));
        set("analyticsWrapper", new AnalyticsWrapper(resolver));
        try {
            Method initPurchases = App.class.getDeclaredMethod("initPurchases");
            initPurchases.setAccessible(true);
            initPurchases.invoke(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's start, as AndroidLauncher forwards it to the analytics backends. */
    public AndroidHarness launch() {
        analytics.onCreate(activity.getApplication());
        analytics.onStart(activity.getApplication());
        analytics.onResume(activity.getApplication());
        return this;
    }

    /**
     * Lets the stand-ins answer what they posted to the main thread, then runs what the code posted
     * to the render thread.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ((HeadlessApplication) Gdx.app).executeRunnables();
    }

    /** The last event of that name the Facebook logger received, or null. */
    public static Bundle facebookEvent(String name) {
        Bundle found = null;
        for (AppEventsLogger.LoggedEvent event : AppEventsLogger.getLoggedEvents()) {
            if (event.name.equals(name)) found = event.parameters;
        }
        return found;
    }

    /** The last event of that name Firebase received, or null. */
    public Bundle firebaseEvent(String name) {
        Bundle found = null;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            if (event.name.equals(name)) found = event.parameters;
        }
        return found;
    }

    private void set(String field, Object value) {
        try {
            Field f = App.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(app, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
