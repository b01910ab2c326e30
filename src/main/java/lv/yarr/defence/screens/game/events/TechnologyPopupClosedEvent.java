/*
 * Payload-free notification; each dispatch sends one shared static instance through the given
 * EventManager, so no event object is allocated.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TechnologyPopupClosedEvent implements EventInfo {

    private static final TechnologyPopupClosedEvent inst = new TechnologyPopupClosedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
