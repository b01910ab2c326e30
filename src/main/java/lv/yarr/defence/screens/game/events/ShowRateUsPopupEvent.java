/*
 * Signals a request that carries no payload; dispatch sends one shared instance through the given
 * EventManager each time, so nothing is allocated per call.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowRateUsPopupEvent implements EventInfo {

    private static final ShowRateUsPopupEvent inst = new ShowRateUsPopupEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
