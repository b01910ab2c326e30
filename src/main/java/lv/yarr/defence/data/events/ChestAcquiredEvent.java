/*
 * Dispatches a ShopChestItemData on one shared static event object, filling the private field just
 * before dispatchEvent and clearing it right after.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.shop.ShopChestItemData;

public class ChestAcquiredEvent implements EventInfo {
    private static final ChestAcquiredEvent inst = new ChestAcquiredEvent();

    private ShopChestItemData data;

    public static void dispatch(EventManager eventManager, ShopChestItemData data){
        inst.data = data;
        eventManager.dispatchEvent(inst);
        inst.data = null;
    }
}
