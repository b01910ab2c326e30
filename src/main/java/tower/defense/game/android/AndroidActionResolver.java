package tower.defense.game.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.HapticFeedbackConstants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.Map;

import lv.yarr.ads.AdsService;
import lv.yarr.analytics.Analytics;
import lv.yarr.defence.ActionResolver;
import lv.yarr.defence.App;
import lv.yarr.defence.AppIntegrationKeys;
import lv.yarr.defence.notifications.EmptyNotificationService;
import lv.yarr.defence.notifications.NotificationService;

import tower.defense.game.android.analytics.AdjustAnalytics;
import tower.defense.game.android.analytics.AldatroAnalyticsAndroid;
import tower.defense.game.android.analytics.AndroidAnalyticsService;
import tower.defense.game.android.analytics.AppsflyerAnalyticsAndroid;
import tower.defense.game.android.analytics.FacebookAnalytics;
import tower.defense.game.android.analytics.FirebaseAnalyticsImpl;
import tower.defense.game.android.applovin.AndroidMaxAdsService;

/**
 * The platform side on Android: analytics go to Firebase, Adjust, AppsFlyer, Facebook and Aldatro
 * through one AndroidAnalyticsService (whose lifecycle hooks the activity calls), ads come from
 * AppLovin MAX, notifications are not sent (EmptyNotificationService). The game calls it from the
 * render thread, so whatever touches views runs on the UI thread.
 */
public class AndroidActionResolver implements ActionResolver {
    private static final String TAG = "AndroidActionResolver";

    private final Activity activity;
    private final AndroidAnalyticsService analytics;
    private final NotificationService notifications = new EmptyNotificationService();
    private final Vector2 safeAreaInsets = new Vector2();
    private AdsService ads;
    /** The player's consent to ads, as last reported by GdprManager; none until then. */
    private boolean adsConsent;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AndroidActionResolver(Activity activity, boolean debug) {
        this.activity = activity;
        // AdjustAnalytics takes Map<String, String> params, the others the raw Map the service
        // passes on; both are the same map.
        Analytics<Map> adjust = (Analytics) new AdjustAnalytics(activity);
        analytics = AndroidAnalyticsService.create(new FirebaseAnalyticsImpl(activity))
                .with(adjust)
                .with(new AppsflyerAnalyticsAndroid(activity, debug))
                .with(new FacebookAnalytics(activity))
                .with(new AldatroAnalyticsAndroid(activity))
                .errorHandler(error -> Log.e(TAG, "Analytics backend failed", error))
                .build();
    }

    /** Also the activity's AndroidLifecycleListener for the analytics backends. */
    @Override
    public AndroidAnalyticsService getAnalyticService() {
        return analytics;
    }

    /**
     * The device can't tell where its player is, so GDPR applies: every player is asked for
     * consent.
     */
    @Override
    public boolean isGdprApplicable() {
        return true;
    }

    @Override
    public void hapticFeedback() {
        activity.runOnUiThread(() -> activity.getWindow().getDecorView()
                .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY));
    }

    /** Opens the game's page in the Play Store. */
    @Override
    public void showRateUs() {
        activity.runOnUiThread(() -> activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(AppIntegrationKeys.PLAY_STORE_URL))));
    }

    /**
     * GdprManager passes (applicable, ads allowed, analytics allowed); the ads and analytics
     * consents go on to their services.
     */
    @Override
    public void onGdprConsentReady(boolean gdprApplicable, boolean adsAllowed, boolean analyticsAllowed) {
        adsConsent = adsAllowed;
        getAds().onGdprSettingChanged(adsAllowed);
        analytics.onGdprSettingChanged(analyticsAllowed);
    }

    /**
     * Created on first use, when the App that counts ad events exists, with GDPR's applicability
     * and the consent known so far.
     */
    @Override
    public AdsService getAds() {
        if (ads == null) {
            ads = new AndroidMaxAdsService(activity, App.inst().getAdsAnalytics(), isGdprApplicable(), adsConsent);
        }
        return ads;
    }

    @Override
    public NotificationService getNotifications() {
        return notifications;
    }

    /** x holds the top inset, y the bottom one, in pixels, as SafeInsets keeps them. */
    @Override
    public Vector2 getSafeAreaInsets() {
        return safeAreaInsets.set(Gdx.graphics.getSafeInsetTop(), Gdx.graphics.getSafeInsetBottom());
    }
}
