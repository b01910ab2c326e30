/*
 * Broadcasts a new int exploration level through an EventManager on one reused instance.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ExplorationLevelChangedEvent implements EventInfo {
    private static final ExplorationLevelChangedEvent inst = new ExplorationLevelChangedEvent();

    /**
     * Starts at 0 and keeps the last dispatched level afterwards, since dispatch never resets it.
     */
    private int explorationLevel = 0;

    public static void dispatch(EventManager eventManager, int explorationLevel){
        inst.explorationLevel = explorationLevel;
        eventManager.dispatchEvent(inst);
    }

    public int getExplorationLevel() {
        return explorationLevel;
    }
}
