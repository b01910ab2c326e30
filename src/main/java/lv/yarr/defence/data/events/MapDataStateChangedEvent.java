/*
 * Announces a MapData whose state changed, via one static reused event object dispatched through
 * the given EventManager.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.MapData;

public class MapDataStateChangedEvent implements EventInfo {
    private static final MapDataStateChangedEvent inst = new MapDataStateChangedEvent();

    private MapData data;

    public MapData getData() {
        return data;
    }

    public static void dispatch(EventManager eventManager, MapData data){
        inst.data = data;
        eventManager.dispatchEvent(inst);
        // Cleared so that getData returns null once dispatchEvent has returned.
        inst.data = null;
    }
}
