/*
 * Signals through an EventManager without any payload, reusing a single static instance for each
 * dispatch call.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class SelectedMapChangedEvent implements EventInfo {
    private static final SelectedMapChangedEvent inst = new SelectedMapChangedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
