package lv.yarr.defence.data.shop;

/**
 * Chest kinds; remote overrides find their local chest by this value.
 */
public enum ShopChestItemType {
    COMMON,
    SPECIAL,
    UNCOMMON,
    EPIC,
    RARE
}
