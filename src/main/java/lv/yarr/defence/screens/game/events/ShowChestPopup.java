/*
 * Carries one ShopChestItemData through a reused static event; dispatch takes the data before the
 * event manager and leaves the field set afterwards.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.shop.ShopChestItemData;

public class ShowChestPopup implements EventInfo {
    private static final ShowChestPopup inst = new ShowChestPopup();

    private ShopChestItemData offerData;

    public static void dispatch(ShopChestItemData offerData, EventManager eventManager) {
        inst.offerData = offerData;
        eventManager.dispatchEvent(inst);
    }

    public ShopChestItemData getOfferData() {
        return offerData;
    }

}
