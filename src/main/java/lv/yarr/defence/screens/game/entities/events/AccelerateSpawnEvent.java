/*
 * Broadcasts a spawn acceleration duration through the event manager, reusing one static instance
 * that each dispatch overwrites, so listeners should read the duration while handling the event.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class AccelerateSpawnEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, float accelDuration) {
        // Never reset after dispatch, so getAccelDuration keeps returning the last duration sent
        // until the next call.
        inst.accelDuration = accelDuration;
        eventManager.dispatchEvent(inst);
    }

    // ************************* Attributes (instance) ****************************

    private static final AccelerateSpawnEvent inst = new AccelerateSpawnEvent();

    private float accelDuration;

    // *********************************** Getters **********************************

    public float getAccelDuration() {
        return accelDuration;
    }
}
