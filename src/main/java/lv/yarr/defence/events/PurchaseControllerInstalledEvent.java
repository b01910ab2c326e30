/*
 * Signals that the purchase controller is in place by dispatching one shared instance, which
 * carries no data, through the app-wide event manager.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;

import lv.yarr.defence.App;

public class PurchaseControllerInstalledEvent implements EventInfo {

    private static final PurchaseControllerInstalledEvent inst = new PurchaseControllerInstalledEvent();

    public static void dispatch() {
        App.inst().getEvents().dispatchEvent(inst);
    }

}
