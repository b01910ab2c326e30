/*
 * Constant identifiers for the app's analytics, attribution, ad, social and billing integrations,
 * with separate iOS and Android values where a service needs them.
 */
package lv.yarr.defence;

public class AppIntegrationKeys {

    public static final String ALDATRO_IOS = "YOUR_ALDATRO_IOS_KEY";
    public static final String ALDATRO_ANDROID = "YOUR_ALDATRO_ANDROID_KEY";

    public static final String SAY_SDK_ID = "YOUR_SAY_SDK_ID";

    //GAME ANALYTICS
    public static final String AMPLITUDE_KEY = "YOUR_AMPLITUDE_KEY";

    public static final String APP_STORE_ID = "YOUR_APP_STORE_ID";

    public static final String APPSFLYER_ANDROID_DEV_KEY = "YOUR_APPSFLYER_ANDROID_DEV_KEY";

    public static final String ADJUST_ANDROID_APP_TOKEN = "YOUR_ADJUST_ANDROID_APP_TOKEN";

    public static final String TENJIN_API_KEY = "YOUR_TENJIN_API_KEY";

    //Iron source keys
    public static final String IRON_SOURCE_IOS_APP_KEY = "YOUR_IRON_SOURCE_IOS_APP_KEY";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Ad unit ids are kept per ad format, interstitial and rewarded, and only for iOS in this
     * class.
     */
    public static final String APPLOVIN_IOS_INTERSTITIAL_AD_UNIT_ID = "YOUR_APPLOVIN_IOS_INTERSTITIAL_AD_UNIT_ID";
    public static final String APPLOVIN_IOS_REWARDED_AD_UNIT_ID = "YOUR_APPLOVIN_IOS_REWARDED_AD_UNIT_ID";

    /**
     * A full store page address rather than a bare id, for the Android build.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=tower.defense.game";

    public static final String GOOGLE_IN_APP_PUBLIC_KEY = "YOUR_GOOGLE_IN_APP_PUBLIC_KEY";

}
