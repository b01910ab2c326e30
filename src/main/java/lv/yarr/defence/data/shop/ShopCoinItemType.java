package lv.yarr.defence.data.shop;

/**
 * Identifies the three coin packs, PACK0 to PACK2.
 */
public enum ShopCoinItemType {
    PACK0,
    PACK1,
    PACK2
}
