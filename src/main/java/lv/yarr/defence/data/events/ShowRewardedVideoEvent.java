/*
 * Event with no fields; dispatch hands the one static instance to the EventManager each time, so
 * it carries only its type.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowRewardedVideoEvent implements EventInfo{
    private static final ShowRewardedVideoEvent inst = new ShowRewardedVideoEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
