/*
 * Reports a premium currency balance change as before and after doubles on one shared event
 * object.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class PremiumCurrencyAmountChangedEvent implements EventInfo {
    private static final PremiumCurrencyAmountChangedEvent inst = new PremiumCurrencyAmountChangedEvent();

    private double prevAmount;
    private double newAmount;

    public double getPrevAmount() {
        return prevAmount;
    }

    public double getNewAmount() {
        return newAmount;
    }

    /**
     * Neither double is reset after dispatch; with prev 5.0 and new 3.0, a listener finds a drop
     * of 2.0 by subtracting.
     */
    public static void dispatch(EventManager eventManager, double prevAmount, double newAmount){
        inst.prevAmount = prevAmount;
        inst.newAmount = newAmount;
        eventManager.dispatchEvent(inst);
    }
}
