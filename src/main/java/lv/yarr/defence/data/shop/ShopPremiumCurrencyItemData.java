/*
 * One purchasable premium-currency tier. Its purchase key, double value and integer freeValue are
 * fixed at construction, and a store price string stays null until set.
 */
package lv.yarr.defence.data.shop;

import lv.yarr.defence.purchases.PurchaseKey;

public class ShopPremiumCurrencyItemData {
    private String localPrice;

    public final PurchaseKey purchaseKey;
    public final double value;
    public final int freeValue;

    public ShopPremiumCurrencyItemData(PurchaseKey purchaseKey, double value, int freeValue) {
        this.purchaseKey = purchaseKey;
        this.value = value;
        this.freeValue = freeValue;
    }

    /**
     * hasLocalPrice becomes true once a non-null string is set here, and setting null makes it
     * false again.
     */
    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public boolean hasLocalPrice() {
        return localPrice != null;
    }

    public String getLocalPrice() {
        return localPrice;
    }
}
