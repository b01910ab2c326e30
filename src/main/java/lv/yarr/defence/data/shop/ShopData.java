/*
 * Holds the shop catalogue: premium currency tiers, coin packs, the no-ads item, special offers
 * and chests. The collections are final and package-private, so code in this package, such as
 * ShopDataInitializer, fills them. Other code reads them through getters that return the live
 * arrays, not copies, so changes made through a getter affect the catalogue.
 */
package lv.yarr.defence.data.shop;

import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.purchases.PurchaseKey;

public class ShopData {
    final Array<ShopPremiumCurrencyItemData> premiumCurrencyItems = new Array<>();
    final Array<ShopCoinItemData> coinItems = new Array<>();
    final ShopNoAdsItemData noAdsItem = new ShopNoAdsItemData();
    final Array<ShopOfferItemData> specialOffers = new Array<>();
    final Array<ShopChestItemData> chests = new Array<>();

    public Array<ShopPremiumCurrencyItemData> getPremiumCurrencyItems() {
        return premiumCurrencyItems;
    }

    public Array<ShopCoinItemData> getCoinItems() {
        return coinItems;
    }

    public ShopNoAdsItemData getNoAdsItem() {
        return noAdsItem;
    }

    public Array<ShopOfferItemData> getSpecialOffers() {
        return specialOffers;
    }

    /**
     * Searches the offers in order and compares purchase keys by identity. It returns the first
     * match, or null when no offer has that key.
     */
    public ShopOfferItemData getSpecialOffer(PurchaseKey offerKey) {
        for(ShopOfferItemData data : specialOffers) {
            if(data.getPurchaseKey() == offerKey) {
                return data;
            }
        }

        return null;
    }

    public Array<ShopChestItemData> getChests() {
        return chests;
    }
}
