package lv.yarr.defence.data.shop;

/**
 * Serializable override for one chest, found by its type. It holds a premium price and the three
 * reward ranges. The remote loader copies these onto the local chest, and a premiumPrice of 0
 * leaves that chest's price unchanged.
 */
public class ShopChestItemDataRemote {
    public int premiumPrice;

    public ShopChestItemData.Range coinsReward = new ShopChestItemData.Range();
    public ShopChestItemData.Range gemsReward = new ShopChestItemData.Range();
    public ShopChestItemData.Range elementsReward = new ShopChestItemData.Range();

    public ShopChestItemType type;
}
