/*
 * Decides, stores and reports the user's consent for analytics and targeted ads. init must run
 * first: it registers for ShowGdprEvent, and when consent rules do not apply it reports defaults
 * at once. Otherwise it shows the full consent overlay if no answer is stored yet, or reports the
 * saved choices. Later ShowGdprEvent requests open an options-only overlay. onGdprResult saves
 * each answer and reports it to the platform, and it broadcasts GdprSettingsChangedEvent when an
 * earlier answer existed.
 */
package lv.yarr.defence.gdpr;

import com.badlogic.gdx.Gdx;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.App;
import lv.yarr.defence.gdpr.events.ShowGdprEvent;
import lv.yarr.defence.overlay.gdpr.GdprOverlayListener;
import lv.yarr.defence.overlay.gdpr.GdprOverlayParams;
import lv.yarr.defence.overlay.gdpr.GdprOverlayParams.PageBehavior;
import lv.yarr.defence.overlay.gdpr.GdprOverlayResult;

public class GdprManager implements GdprOverlayListener, EventHandler {
    private static final String TAG = GdprManager.class.getSimpleName();

    /**
     * Consent state lives in its own preferences file, and both consent flags read as true until
     * an answer is stored.
     */
    private final PreferencesHelper prefs = new PreferencesHelper("gdpr.xml");
    /**
     * Cached in init so that later show requests can be refused without asking the platform again.
     */
    private boolean gdprNotApplicable;

    private static final String KEY_FIRST_TIME_SHOWN = "first_time_shown";
    private static final String KEY_CONSENT_ANALYTICS = "consent_analytics";
    private static final String KEY_CONSENT_ADS = "consent_ads";

    public void init() {
        App.inst().getEvents().addHandler(this, ShowGdprEvent.class);

        gdprNotApplicable = !App.inst().getActionResolver().isGdprApplicable();
        if (gdprNotApplicable) {
            // if gdpr is not applicable -- we pass defaults values to the platform callback
            App.inst().getActionResolver().onGdprConsentReady(false, true, true);
            return;
        }

        // A missing first_time_shown key means no answer was ever saved. In that case the full
        // dialog is shown, and the platform hears about consent only once onGdprResult runs.
        if (!isFirstTimeShown()) {
            showConsentDialog(PageBehavior.FULL);
        } else {
            boolean allowAnalytics = isAnalyticsConsentGiven();
            boolean allowAds = isAdsConsentGiven();
            App.inst().getActionResolver().onGdprConsentReady(true, allowAds, allowAnalytics);
        }
    }

    private void showConsentDialog(PageBehavior pageBehavior) {
        GdprOverlayParams params = getParams(pageBehavior);
        App.inst().getOverlays().showGdpr(params, this);
    }

    /**
     * Pre-fills the overlay with the stored choices, which read true when nothing is stored, so a
     * first dialog starts with both options on.
     */
    private GdprOverlayParams getParams(PageBehavior pageBehavior) {
        GdprOverlayParams params = new GdprOverlayParams();
        params.setAllowAnalytics(isAnalyticsConsentGiven());
        params.setAllowTargetAds(isAdsConsentGiven());
        params.setPageBehavior(pageBehavior);
        return params;
    }

    /**
     * True once onGdprResult has saved any answer, and false before that.
     */
    private boolean isFirstTimeShown() {
        return prefs.getBoolean(KEY_FIRST_TIME_SHOWN, false);
    }

    public boolean isAdsConsentGiven() {
        return prefs.getBoolean(KEY_CONSENT_ADS, true);
    }

    public boolean isAnalyticsConsentGiven() {
        return prefs.getBoolean(KEY_CONSENT_ANALYTICS, true);
    }

    /*
        EventHandler methods
     */

    @Override
    public void handle(EventInfo event, EventParams eventParams) {
        // init registers only ShowGdprEvent, and any other event type is ignored.
        if (event instanceof ShowGdprEvent) {
            onShowGdprEvent((ShowGdprEvent) event);
        }
    }

    private void onShowGdprEvent(ShowGdprEvent event) {
        // init reported defaults and stored nothing in this case, so the request is logged as an
        // error and dropped.
        if (gdprNotApplicable) {
            Gdx.app.error(TAG, "Trying to show gdpr overlay when gdpr is not applicable");
            return;
        }
        showConsentDialog(PageBehavior.OPTIONS_ONLY);
    }

    /*
        GdprOverlayListener methods
     */

    @Override
    public void onGdprResult(GdprOverlayResult result) {
        // Must be read before the write below, because afterwards the flag is always true. Reading
        // it here is what tells a first answer apart from a later change.
        boolean wasShown = isFirstTimeShown();

        // Apply result
        prefs.putBoolean(KEY_FIRST_TIME_SHOWN, true);
        prefs.putBoolean(KEY_CONSENT_ADS, result.isAllowTargetAds());
        prefs.putBoolean(KEY_CONSENT_ANALYTICS, result.isAllowAnalytics());
        // The platform receives the new choices after every answer, the first one included. Note
        // that the argument order here is ads, then analytics.
        App.inst().getActionResolver().onGdprConsentReady(true, result.isAllowTargetAds(), result.isAllowAnalytics());
        // A dialog answered before means the options were changed later, e.g. from settings.
        if (wasShown) GdprSettingsChangedEvent.dispatch(App.inst().getEvents(), result.isAllowTargetAds(), result.isAllowAnalytics());
    }

}
