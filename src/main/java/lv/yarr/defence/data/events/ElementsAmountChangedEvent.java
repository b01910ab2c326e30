/*
 * Reports a change in an int amount tied to a Technology, carrying the technology plus the
 * previous and new amounts on one shared event object.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.Technology;

public class ElementsAmountChangedEvent implements EventInfo {
    private static final ElementsAmountChangedEvent inst = new ElementsAmountChangedEvent();

    private int prevAmount;
    private int newAmount;
    private Technology technology;

    public int getPrevAmount() {
        return prevAmount;
    }

    public int getNewAmount() {
        return newAmount;
    }

    public Technology getTechnology() {
        return technology;
    }

    /**
     * None of the three fields is cleared after dispatch, so the getters return the most recent
     * values until another dispatch overwrites them.
     */
    public static void dispatch(EventManager eventManager, Technology technology, int prevAmount, int newAmount){
        inst.technology = technology;
        inst.prevAmount = prevAmount;
        inst.newAmount = newAmount;
        eventManager.dispatchEvent(inst);
    }
}
