/*
 * Maps game analytics events onto the Aldatro SDK and supplies the device data it asks for.
 * logEvent picks an Aldatro call and a single string value for each known event id, and any other
 * id goes out with the whole parameter map as text. The AldatroInterface methods report the app
 * version, an MD5 of ANDROID_ID and the advertising ID. They also pass native calls on to
 * AldatroJava, adding the device model and OS release.
 */
package tower.defense.game.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.aldatro.AldatroJava;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.RevenueParams;
import lv.yarr.analytics.aldatro.AldatroGDX;
import lv.yarr.functional.Mapper;

/**
 * Forwards game events to AldatroGDX. It also serves as AldatroGDX's platform interface,
 * supplying the app version, a hashed device ID, the advertising ID and native calls.
 */
public class AldatroAnalyticsAndroid extends Analytics<Map> implements AndroidLifecycleListener, AldatroGDX.AldatroInterface {

    private final Context appContext;
    /**
     * Turns a parameter map into its toString text, or "" for null. It is used only by the default
     * branch of logEvent.
     */
    private final Mapper<Map, String> mapper;

    public AldatroAnalyticsAndroid(Activity activity) {
        appContext = activity.getApplicationContext();
        mapper = from -> {
            if (from != null)
                return from.toString();
            else
                return "";
        };
    }

    @Override
    public void onCreate(Application application) {
        // Passes this object to AldatroGDX as its AldatroInterface.
        AldatroGDX.Init("YOUR_ALDATRO_APP_KEY", this);
    }

    @Override
    public void identifyUser(Map<String, String> params) {
    }

    @Override
    public void logRevenue(String sku, RevenueParams params) {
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

    /**
     * parameters must be non-null, because containsKey is called on it first. For the level
     * events, a missing or non-numeric "level" makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void logEvent(String eventId, Map parameters) {
        if (parameters.containsKey("game_mode")) {
            String stageID = (String) parameters.get("game_mode");
        }
        // A null eventId makes this string switch throw NullPointerException.
        switch (eventId) {
            case "LevelStarted":
                AldatroGDX.LevelStart(Integer.valueOf((String) parameters.get("level")));
                break;
            case "LevelCompleted":
                AldatroGDX.LevelComplete(Integer.valueOf((String) parameters.get("level")), null);
                break;
            case "LevelFailed":
                AldatroGDX.LevelFail(Integer.valueOf((String) parameters.get("level")), null);
                break;
            case "TechnologyUnlocked":
                AldatroGDX.SendEvent(eventId, (String) parameters.get("technology"));
                break;
            case "TechnologyUpgradeUnlocked":
                AldatroGDX.SendEvent(eventId, (String) parameters.get("technology"));
                break;
            // For the four currency events only the amount is sent as the event value. For
            // example, amount "50" becomes SendEvent("PremiumEarn", "50").
            case "PremiumEarn":
                String premiumSourceEarn = (String) parameters.get("source");
                String premiumEarnAmount = (String) parameters.get("amount");
                String premiumEarnTotal = (String) parameters.get("total");
                AldatroGDX.SendEvent(eventId, premiumEarnAmount);
                break;
            case "PremiumSpend":
                String premiumSourceSpend = (String) parameters.get("source");
                String premiumSpendAmount = (String) parameters.get("amount");
                String premiumSpendTotal = (String) parameters.get("total");
                AldatroGDX.SendEvent(eventId, premiumSpendAmount);
                break;
            case "SoftEarn":
                String softSourceEarn = (String) parameters.get("source");
                String softEarnAmount = (String) parameters.get("amount");
                String softEarnTotal = (String) parameters.get("total");
                AldatroGDX.SendEvent(eventId, softEarnAmount);
                break;
            case "SoftSpend":
                String softSourceSpend = (String) parameters.get("source");
                String softSpendAmount = (String) parameters.get("amount");
                String softSpendTotal = (String) parameters.get("total");
                AldatroGDX.SendEvent(eventId, softSpendAmount);
                break;
            // Ad events carry their placement as the value, and the purchase events below carry
            // the SKU.
            case "int_shown":
            case "rew_shown":
            case "int_start":
            case "rew_start":
                AldatroGDX.SendEvent(eventId, (String) parameters.get("placement"));
                break;
            case "purchase_start":
            case "purchase_failed":
            case "purchase_failed_notValid":
            case "purchase_complete":
                AldatroGDX.SendEvent(eventId, (String) parameters.get("sku"));
                break;
            default:
                // Any other event sends the map's text form, so a map holding a=1 is sent as
                // {a=1}.
                AldatroGDX.SendEvent(eventId, mapper.apply(parameters));
        }
    }

    @Override
    public void initNative(String APP_KEY, String appsflyerKey) {
        AldatroJava.Init(APP_KEY, appsflyerKey);
    }

    /**
     * Returns "" when the package is not found. String.valueOf turns a null versionName into the
     * text "null".
     */
    @Override
    public String getAppVersion() {
        String versionName = "";
        try {
            versionName = String.valueOf(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public String getUDID() {
        // The raw ANDROID_ID is passed on only as its MD5 hex digest, which has 32 characters.
        String android_id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(android_id);
    }

    @Override
    public void getIDFA(final AldatroGDX.IDFAResult resultListener) {
        // The lookup runs in the background because AdvertisingIdClient must not be called on the
        // main thread. onPostExecute then delivers the result on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // advId stays null if the lookup threw or ad tracking is limited, and the listener
                // then receives null.
                String advId = null;
                try {
                    if (!idInfo.isLimitAdTrackingEnabled())
                        advId = idInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return advId;
            }

            @Override
            protected void onPostExecute(String advId) {
                resultListener.onResult(advId);
            }

        }.execute();

    }

    /**
     * AldatroJava.SendEvent takes (name, level, stage, context, app_ver, device, device_id,
     * device_idfa, device_os, fps): the event type is the name, its value the context, advShow
     * carries the advertising id, and the device is described here. AldatroJava keeps its own
     * session, so user_id, session_id and custom have no place there.
     */
    @Override
    public void sendEventNative(String stage_id, int user_id, int session_id, String type, String value, String advShow, String appVersion, String level, String custom, String udid) {
        // level and stage_id go through toInt, so "12" gives 12 and null gives 0. The OS is
        // reported as "Android " followed by Build.VERSION.RELEASE, and the last argument is null.
        AldatroJava.SendEvent(type, toInt(level), toInt(stage_id), value, appVersion, Build.MODEL, udid, advShow, "Android " + Build.VERSION.RELEASE, null);
    }

    /** A number sent as text; 0 when there is none. */
    private static int toInt(String number) {
        // Integer.parseInt throws NumberFormatException for null as well, so null and text such as
        // "1.5" both give 0.
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lowercase hex MD5 of the string's bytes in the platform default charset, always 32
     * characters long. Returns "" if the MD5 algorithm is unavailable, and a null input throws
     * NullPointerException.
     */
    public static String md5(String s) {
        final String MD5 = "MD5";
        String res = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            res += hexString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onGdprSettingChanged(boolean hasGgdprConsent) {

    }
}
