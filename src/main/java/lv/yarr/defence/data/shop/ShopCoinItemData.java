package lv.yarr.defence.data.shop;

/**
 * Coin pack entry whose type, idle-hours amount and integer price are all fixed at construction.
 */
public class ShopCoinItemData {
    public final int price;
    public final ShopCoinItemType type;
    public final float idleHours;

    public ShopCoinItemData(ShopCoinItemType type, float idleHours, int price) {
        this.type = type;
        this.idleHours = idleHours;
        this.price = price;
    }
}
