/*
 * Data-less event; every dispatch passes the same static instance, so it carries nothing beyond
 * its type.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class QuestsDataChangedEvent implements EventInfo {
    private static final QuestsDataChangedEvent inst = new QuestsDataChangedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
