/*
 * Payload-free notification; dispatch passes the same static instance to the given EventManager on
 * every call, so nothing is allocated per dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TechnologyUnlockedPopupClosedEvent implements EventInfo {

    private static final TechnologyUnlockedPopupClosedEvent inst = new TechnologyUnlockedPopupClosedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
