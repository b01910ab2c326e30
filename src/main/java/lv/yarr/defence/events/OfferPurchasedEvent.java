/*
 * Announces which offer was bought through the app-wide event manager. One shared instance is
 * reused, and each dispatch overwrites its purchase key, so handlers should read the key while
 * handling the event.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;

import lv.yarr.defence.App;
import lv.yarr.defence.purchases.PurchaseKey;

public class OfferPurchasedEvent implements EventInfo {

    public static OfferPurchasedEvent inst = new OfferPurchasedEvent();

    private PurchaseKey purchaseKey;

    public static void dispatch(PurchaseKey purchaseKey) {
        inst.purchaseKey = purchaseKey;
        App.inst().getEvents().dispatchEvent(inst);
    }

    public PurchaseKey getPurchaseKey() {
        return purchaseKey;
    }
}
