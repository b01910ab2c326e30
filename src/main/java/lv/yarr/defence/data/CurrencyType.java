/*
 * The two currencies, each with the key it reports to analytics.
 */
package lv.yarr.defence.data;

public enum CurrencyType {
    COINS("coins"),
    PREMIUM("premium");

    public final String analyticsKey;

    CurrencyType(String analyticsKey) {
        this.analyticsKey = analyticsKey;
    }
}
