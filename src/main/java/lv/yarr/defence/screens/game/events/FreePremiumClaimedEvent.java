/*
 * Dispatches a data-free notification; the same static instance goes to the event manager on every
 * call, so nothing is allocated per dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class FreePremiumClaimedEvent implements EventInfo {

    private static final FreePremiumClaimedEvent inst = new FreePremiumClaimedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
