/*
 * Requests the land-unlocked popup for a map type. Dispatch stores the type on one shared instance
 * and then sends that instance on the given manager, so getMapType always reflects the latest
 * dispatch.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.MapType;

public class ShowLandUnlockedPopupEvent implements EventInfo {

    private static final ShowLandUnlockedPopupEvent inst = new ShowLandUnlockedPopupEvent();

    private MapType mapType;

    public MapType getMapType() {
        return mapType;
    }

    public static void dispatch(EventManager eventManager, MapType mapType) {
        inst.mapType = mapType;
        eventManager.dispatchEvent(inst);
    }

}
