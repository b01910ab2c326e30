/*
 * Payload-free notice sent via an EventManager; dispatch reuses one static instance, so listeners
 * get no progress values from it.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class QuestProgressChangedEvent implements EventInfo {
    private static final QuestProgressChangedEvent inst = new QuestProgressChangedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
