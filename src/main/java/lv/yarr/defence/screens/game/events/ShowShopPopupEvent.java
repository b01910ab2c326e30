/*
 * Requests the shop popup through one shared instance whose only flag tells listeners whether to
 * showcase coin offers; the no-argument dispatch passes false.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowShopPopupEvent implements EventInfo {

    private static final ShowShopPopupEvent inst = new ShowShopPopupEvent();
    private boolean showcaseCoinOffers = false;

    public static void dispatch(EventManager eventManager, boolean showcaseCoinOffers) {
        inst.showcaseCoinOffers = showcaseCoinOffers;
        eventManager.dispatchEvent(inst);
        // Restoring false stops the flag from carrying over into a later read of the shared
        // instance.
        inst.showcaseCoinOffers = false;
    }

    public static void dispatch(EventManager eventManager) {
        dispatch(eventManager, false);
    }

    public boolean isShowcaseCoinOffers() {
        return showcaseCoinOffers;
    }
}
