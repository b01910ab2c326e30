/*
 * Overrides the built-in chest rewards and diamond prices with JSON from a remote config value,
 * and can export the current chests in that same JSON shape. loadRemoteChestData reads the string
 * and parses it into remote items with libGDX Json. It then copies each item onto the local chest
 * of the same type. createRemoteChestDataJSON goes the other way, building one remote item per
 * chest, so its output has the shape the loader reads.
 */
package lv.yarr.defence.data.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.data.price.PriceDiamond;

public class ShopChestItemDataRemoteLoader {

    private static final String TAG = "ShopChestItemDataRemoteLoader";

    /**
     * When skipDesktop is true, the remote value is never read. A null, empty or whitespace-only
     * string also leaves shopData unchanged and is only logged.
     */
    public static void loadRemoteChestData(boolean skipDesktop, ShopData shopData) {
        String chestDataJSON = null;

        if(!skipDesktop) {
            chestDataJSON = RemoteConst.getString("shopChestData");
        }

        if(skipDesktop || chestDataJSON == null || chestDataJSON.trim().isEmpty()) {
            Gdx.app.log(TAG, "Shop chest data not overrided");
            return;
        }

        // Errors from parsing malformed JSON are not caught here, so they reach the caller.
        ShopChestItemDataRemote[] remoteItems = createRemoteChestDataFromJSON(chestDataJSON);
        overrideChestDataFromRemote(remoteItems, shopData.chests);

        Gdx.app.log(TAG, "Shop chest data overrided by remote");
    }

    public static String createRemoteChestDataJSON(ShopData shopData) {
        Json json = new Json();
        ShopChestItemDataRemote[] remoteItems = createRemoteChestData(shopData);
        return json.toJson(remoteItems, ShopChestItemDataRemote[].class);
    }

    private static ShopChestItemDataRemote[] createRemoteChestDataFromJSON(String dataJSON) {
        Json json = new Json();
        return json.fromJson(ShopChestItemDataRemote[].class, dataJSON);
    }

    /**
     * Builds one remote item per chest, in the same order. The reward Range objects are shared by
     * reference, not copied. premiumPrice stays 0 for chests whose price is not PriceDiamond, such
     * as the free and rewarded ones.
     */
    private static ShopChestItemDataRemote[] createRemoteChestData(ShopData shopData) {
        ShopChestItemDataRemote[] remoteItems = new ShopChestItemDataRemote[shopData.chests.size];

        for(int i=0; i<shopData.chests.size; i++) {
            ShopChestItemData currChest = shopData.chests.get(i);

            ShopChestItemDataRemote remoteItem = new ShopChestItemDataRemote();

            remoteItem.type = currChest.type;
            remoteItem.coinsReward = currChest.coinsReward;
            remoteItem.gemsReward = currChest.gemsReward;
            remoteItem.elementsReward = currChest.elementsReward;

            if(currChest.price instanceof PriceDiamond) {
                remoteItem.premiumPrice = ((PriceDiamond) currChest.price).getPrice();
            }

            remoteItems[i] = remoteItem;
        }

        return remoteItems;
    }

    /**
     * For each remote item, finds the first local chest of the same type and replaces its three
     * reward ranges by reference. It also updates the diamond price when premiumPrice is positive.
     * Remote items with no matching type are skipped. A later remote item of the same type
     * overwrites an earlier one.
     */
    private static void overrideChestDataFromRemote(ShopChestItemDataRemote[] remoteData,
                                             Array<ShopChestItemData> chestsData) {

        for(ShopChestItemDataRemote remoteItem : remoteData) {

            for(ShopChestItemData chestItem : chestsData) {
                if(chestItem.type != remoteItem.type) {
                    continue;
                }

                chestItem.elementsReward = remoteItem.elementsReward;
                chestItem.coinsReward = remoteItem.coinsReward;
                chestItem.gemsReward = remoteItem.gemsReward;

                // A premiumPrice of 0 or less keeps the current price, and the export writes 0 for
                // chests that are not diamond priced. A positive price aimed at a free or rewarded
                // chest throws instead.
                if(remoteItem.premiumPrice > 0) {
                    if(chestItem.price instanceof PriceDiamond) {
                        ((PriceDiamond) chestItem.price).setPrice(remoteItem.premiumPrice);
                    } else {
                        throw new RuntimeException("Chest item is not diamond priced!");
                    }
                }
                // Stops at the first chest of this type, so each remote item changes at most one
                // local chest.
                break;
            }
        }
    }

}
