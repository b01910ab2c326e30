/*
 * Lists every purchasable item with its store SKU for iOS and for other platforms, and maps store
 * identifiers back to keys; each lookup depends on the platform the app is running on.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public enum PurchaseKey {
    PREMIUM_CURRENCY_TIER_1("idle_defence.coins_1", "idle_defence.premium1"),
    PREMIUM_CURRENCY_TIER_2("idle_defence.coins_2", "idle_defence.premium2"),
    PREMIUM_CURRENCY_TIER_3("idle_defence.coins_3", "idle_defence.premium3"),
    PREMIUM_CURRENCY_TIER_4("idle_defence.coins_4", "idle_defence.premium4"),
    PREMIUM_CURRENCY_TIER_5("idle_defence.coins_5", "idle_defence.premium5"),
    PREMIUM_CURRENCY_TIER_6("idle_defence.coins_6","idle_defence.premium6"),
    STARTER_PACK("idle_defence.starter_pack", "idle_defence.starter_pack"),
    LASER_PACK("idle_defence.laser_pack", "idle_defence.laser_pack"),
    NO_ADS("idle_defence.no_ads", "idle_defence.no_ads")
    ;

    private final String iOSSku;
    private final String androidSku;

    PurchaseKey(String iOSSku, String androidSku) {
        this.iOSSku = iOSSku;
        this.androidSku = androidSku;
    }

    /**
     * iOS gets the first constructor argument, and every other application type gets the second;
     * PREMIUM_CURRENCY_TIER_1 gives "idle_defence.premium1" on Android.
     */
    public String getSku() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return iOSSku;
        }
        return androidSku;
    }

    /**
     * Matches against the current platform's SKU only, so an iOS SKU passed on Android throws, as
     * does null or any unknown value.
     */
    public static PurchaseKey fromSku(String sku) {
        for (PurchaseKey v : values()) {
            if (v.getSku().equals(sku)) {
                return v;
            }
        }
        throw new IllegalStateException("Wrong sku: " + sku);
    }
}
