/*
 * Builds the default shop catalogue in a fixed order: premium tiers, then chests, then a remote
 * override of the chests, then coin packs and special offers. The remote step only touches chest
 * rewards and diamond prices. Each call returns a new ShopData.
 */
package lv.yarr.defence.data.shop;

import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.price.PriceDiamond;
import lv.yarr.defence.data.price.PriceFree;
import lv.yarr.defence.data.price.PriceRewarded;
import lv.yarr.defence.purchases.PurchaseKey;

public class ShopDataInitializer {

    public static ShopData init() {
        ShopData data = new ShopData();

        // Premium
        data.premiumCurrencyItems.add(new ShopPremiumCurrencyItemData(PurchaseKey.PREMIUM_CURRENCY_TIER_1, 150.0, 0));
        // Each tier pairs a purchase key with a value and a freeValue; for example, tier 2 is
        // 400.0 with 10, and tier 1 has a freeValue of 0.
        data.premiumCurrencyItems.add(new ShopPremiumCurrencyItemData(PurchaseKey.PREMIUM_CURRENCY_TIER_2, 400.0, 10));
        data.premiumCurrencyItems.add(new ShopPremiumCurrencyItemData(PurchaseKey.PREMIUM_CURRENCY_TIER_3, 1000.0, 20));
        data.premiumCurrencyItems.add(new ShopPremiumCurrencyItemData(PurchaseKey.PREMIUM_CURRENCY_TIER_4, 2500.0, 30));
        data.premiumCurrencyItems.add(new ShopPremiumCurrencyItemData(PurchaseKey.PREMIUM_CURRENCY_TIER_5, 7000.0, 60));
        data.premiumCurrencyItems.add(new ShopPremiumCurrencyItemData(PurchaseKey.PREMIUM_CURRENCY_TIER_6, 15000.0, 100));

        // Chests
        data.chests.add(new ShopChestItemData(ShopChestItemType.COMMON, "Ch1_1", "Ch1_2", new PriceFree("chest_common", 24 * 60 * 60)).setElementsReward(15, 25).setCoinsReward(100, 1000).setGemsReward(1, 5));
        // COMMON is free with 24 * 60 * 60 = 86400, and SPECIAL is ad-rewarded with 3 * 60 * 60 =
        // 10800. The last three cost 60, 300 and 650 diamonds and set no gem reward, so their gem
        // range stays 0 to 0.
        data.chests.add(new ShopChestItemData(ShopChestItemType.SPECIAL, "Ch2_1", "Ch2_2", new PriceRewarded("chest_special", 3 * 60 * 60, "ad_rewarded_shop_chest")).setElementsReward(40, 80).setCoinsReward(500, 2500).setGemsReward(5, 14));
        data.chests.add(new ShopChestItemData(ShopChestItemType.UNCOMMON, "Ch3_1", "Ch3_2", new PriceDiamond(60, AnalyticsEvents.PremiumSpend.Source.BUY_CHEST_UNCOMMON)).setElementsReward(110, 110).setCoinsReward(2500, 5000));
        data.chests.add(new ShopChestItemData(ShopChestItemType.EPIC, "Ch4_1", "Ch4_2", new PriceDiamond(300, AnalyticsEvents.PremiumSpend.Source.BUY_CHEST_EPIC)).setElementsReward(650, 650).setCoinsReward(20000, 50000));
        data.chests.add(new ShopChestItemData(ShopChestItemType.RARE, "Ch5_1", "Ch5_2", new PriceDiamond(650, AnalyticsEvents.PremiumSpend.Source.BUY_CHEST_RARE)).setElementsReward(1500, 1500).setCoinsReward(50000, 250000));

        // Must come after the chests are added, because the override looks chests up by type.
        // Passing false means the remote value is read. Only the three diamond chests can take a
        // remote premium price; a positive one on COMMON or SPECIAL throws.
        ShopChestItemDataRemoteLoader.loadRemoteChestData(false, data);

        // Coins
        data.coinItems.add(new ShopCoinItemData(ShopCoinItemType.PACK0, 6, 50));
        // Packs give PACK0 6 idle hours for a price of 50, PACK1 24 for 200, and PACK2 24 * 4 = 96
        // for 800.
        data.coinItems.add(new ShopCoinItemData(ShopCoinItemType.PACK1, 24, 200));
        data.coinItems.add(new ShopCoinItemData(ShopCoinItemType.PACK2, 24 * 4, 800));

        // Special offers
        data.specialOffers.add(new ShopOfferItemData(PurchaseKey.STARTER_PACK, "art_starter_small", "art_starter", 5000, 400, 200, BuildingType.ROCKET_CANNON).addAdditionalElement(Technology.ROCKET_CANNON, 10));
        // Arguments are the coins, premium and elements amounts, then the free buildings. The
        // laser pack lists LASER_CANNON twice, so its free-building array holds two entries. Each
        // offer also chains bonus elements for one technology.
        data.specialOffers.add(new ShopOfferItemData(PurchaseKey.LASER_PACK, "laser_small", "laser_large", 150000, 2500, 1000, BuildingType.LASER_CANNON, BuildingType.LASER_CANNON).addAdditionalElement(Technology.LASER_CANNON, 15));

        return data;
    }

}
