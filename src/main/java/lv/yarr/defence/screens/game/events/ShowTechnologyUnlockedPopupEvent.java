/*
 * Carries a Technology to listeners in one shared instance; the field is set before dispatchEvent
 * and never cleared, so it keeps the last value until the next call.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.Technology;

public class ShowTechnologyUnlockedPopupEvent implements EventInfo {

    private static final ShowTechnologyUnlockedPopupEvent inst = new ShowTechnologyUnlockedPopupEvent();

    private Technology technology;

    public Technology getTechnology() {
        return technology;
    }

    public static void dispatch(EventManager eventManager, Technology technology) {
        inst.technology = technology;
        eventManager.dispatchEvent(inst);
    }
}
