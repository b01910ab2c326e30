/*
 * Payload-free event: dispatch sends one shared static instance through the given EventManager, so
 * each request is the same object.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class BannerShowRequestedEvent implements EventInfo {
    private static final BannerShowRequestedEvent inst = new BannerShowRequestedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
