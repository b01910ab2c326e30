/*
 * Signals a request with no payload; each dispatch sends one shared, field-free instance through
 * the given EventManager, allocating nothing.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowSettingsPopupEvent implements EventInfo {

    private static final ShowSettingsPopupEvent inst = new ShowSettingsPopupEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
