/*
 * Announces a level change as previous and new int values held on one shared event object.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class LevelChangedEvent implements EventInfo {
    private static final LevelChangedEvent inst = new LevelChangedEvent();

    private int prevLevel;
    private int level;

    public int getPrevLevel() {
        return prevLevel;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Both ints stay set after dispatch; for example, dispatch(m, 2, 3) leaves getPrevLevel at 2
     * and getLevel at 3 until the next call.
     */
    public static void dispatch(EventManager eventManager, int prevLevel, int level){
        inst.prevLevel = prevLevel;
        inst.level = level;
        eventManager.dispatchEvent(inst);
    }
}
