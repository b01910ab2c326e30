/*
 * Payload-free signal: each dispatch hands the EventManager the same static instance, so listeners
 * learn only that the event fired, not any amount.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemySpawnsKilledAmountChangedEvent implements EventInfo {
    private static final EnemySpawnsKilledAmountChangedEvent inst = new EnemySpawnsKilledAmountChangedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
