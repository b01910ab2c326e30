/*
 * Broadcasts a payload-free signal through the event manager, reusing one shared instance so no
 * dispatch allocates a new object.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class AdRewardedLoadedEvent implements EventInfo {

    private static final AdRewardedLoadedEvent inst = new AdRewardedLoadedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
