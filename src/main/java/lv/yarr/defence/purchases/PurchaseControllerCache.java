/*
 * Stores the last known pricing for each purchase key in one libGDX Preferences file, keyed by
 * field name plus the platform SKU, so prices can be shown when the store can't supply them.
 * PurchaseController writes an entry after each usable store answer and reads it as a fallback.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PurchaseControllerCache {
    /**
     * Preferences name passed to Gdx.app.getPreferences; all keys share this one file.
     */
    private static final String PREFS_NAME = "purch_cache.xml";
    private static final String LOCAL_PRICE_KEY = "local_price";
    private static final String DOUBLE_PRICE_KEY = "double_price";
    private static final String CURRENCY_CODE_KEY = "currency_code";

    /**
     * Three fields per key are written; for a key whose SKU is s, they are local_price_s,
     * double_price_s and currency_code_s.
     */
    public static void savePurchaseInfo(PurchaseKey purchaseKey, PurchaseInfo purchaseInfo) {
        Preferences prefs = getPreferences();
        prefs.putString(getLocalPriceKeyFor(purchaseKey), purchaseInfo.localPrice);
        // The double is written as text and parsed back on read.
        prefs.putString(getDoublePriceKeyFor(purchaseKey), String.valueOf(purchaseInfo.priceAsDouble));
        // A null currency code writes nothing, so any code stored earlier for this key stays in
        // place.
        if (purchaseInfo.currencyCode != null) {
            prefs.putString(getCurrencyCodeKeyFor(purchaseKey), purchaseInfo.currencyCode);
        }
        // flush writes the preferences to storage at once, not only in memory.
        prefs.flush();
    }

    public static PurchaseInfo getPurchaseInfo(PurchaseKey sku) {
        Preferences prefs = getPreferences();
        String localPrice = prefs.getString(getLocalPriceKeyFor(sku), null);
        // The price is parsed before the null check, and a missing value reads as "0", giving 0.0.
        Double doublePrice = Double.parseDouble(prefs.getString(getDoublePriceKeyFor(sku), "0"));
        // A key counts as cached only if its localized price string was saved.
        if (localPrice == null) {
            return null;
        }
        String currencyCode = prefs.getString(getCurrencyCodeKeyFor(sku), null);
        PurchaseInfo info = new PurchaseInfo(localPrice, doublePrice, currencyCode);
        return info;
    }

    private static String getDoublePriceKeyFor(PurchaseKey purchaseKey) {
        // For example, NO_ADS on Android gives "double_price_idle_defence.no_ads".
        return DOUBLE_PRICE_KEY + "_" + purchaseKey.getSku();
    }

    private static String getLocalPriceKeyFor(PurchaseKey purchaseKey) {
        return LOCAL_PRICE_KEY + "_" + purchaseKey.getSku();
    }

    private static String getCurrencyCodeKeyFor(PurchaseKey purchaseKey) {
        return CURRENCY_CODE_KEY + "_" + purchaseKey.getSku();
    }

    private static Preferences getPreferences() {
        return Gdx.app.getPreferences(PREFS_NAME);
    }
}
