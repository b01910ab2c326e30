/*
 * Immutable bundle of purchase data passed to logRevenue, with every field kept as a string.
 */
package lv.yarr.analytics;

public class RevenueParams {
    public final String orderId;
    public final String sku;
    public final String price;
    public final String quantity;
    public final String currency;

    public RevenueParams(String orderId, String productId, String priceUsd, String quantity, String currency) {
        this.orderId = orderId;
        // The productId argument is stored as sku, and priceUsd is stored as price.
        this.sku = productId;
        this.price = priceUsd;
        this.quantity = quantity;
        this.currency = currency;
    }
}
