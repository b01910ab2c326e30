/*
 * Immutable price snapshot for one offer: a localized display string, a numeric price that is 0
 * when the store gave none, and a currency code that may be null.
 */
package lv.yarr.defence.purchases;

public class PurchaseInfo {
    public final String localPrice;
    public final double priceAsDouble;
    public final String currencyCode;

    public PurchaseInfo(String localPrice, double priceAsDouble, String currencyCode) {
        this.localPrice = localPrice;
        this.priceAsDouble = priceAsDouble;
        this.currencyCode = currencyCode;
    }
}
