/*
 * Reports a coin balance change as a before and after pair of doubles on one reused event object.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class CoinsAmountChangedEvent implements EventInfo {
    private static final CoinsAmountChangedEvent inst = new CoinsAmountChangedEvent();

    private double prevAmount;
    private double newAmount;

    public double getPrevAmount() {
        return prevAmount;
    }

    public double getNewAmount() {
        return newAmount;
    }

    /**
     * The primitive fields are never reset, so the getters keep the last pair; for example, prev
     * 10.0 and new 25.5 let a listener compute +15.5.
     */
    public static void dispatch(EventManager eventManager, double prevAmount, double newAmount){
        inst.prevAmount = prevAmount;
        inst.newAmount = newAmount;
        eventManager.dispatchEvent(inst);
    }
}
