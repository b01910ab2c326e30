/*
 * Payload-free notification; each call to dispatch sends one shared static instance through the
 * given EventManager, so no new event object is allocated.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TechnologyUpgradeUnlockedPopupClosedEvent implements EventInfo {

    private static final TechnologyUpgradeUnlockedPopupClosedEvent inst = new TechnologyUpgradeUnlockedPopupClosedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
