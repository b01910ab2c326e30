package lv.yarr.defence.data.shop;

/**
 * Holds the no-ads item's store price text, which stays null, with hasLocalPrice false, until
 * setLocalPrice is called.
 */
public class ShopNoAdsItemData {
    private String localPrice;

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
