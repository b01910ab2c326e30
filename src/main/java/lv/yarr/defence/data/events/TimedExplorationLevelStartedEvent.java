/*
 * Carries no data; dispatch passes one static instance to the EventManager, so every start notice
 * is the same object.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TimedExplorationLevelStartedEvent implements EventInfo {
    private static final TimedExplorationLevelStartedEvent inst = new TimedExplorationLevelStartedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
