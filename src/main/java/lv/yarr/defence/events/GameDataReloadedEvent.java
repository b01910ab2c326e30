/*
 * Broadcasts that game data was reloaded by dispatching one shared instance, which carries no
 * data, on the given event manager.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class GameDataReloadedEvent implements EventInfo {

    private static final GameDataReloadedEvent inst = new GameDataReloadedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
