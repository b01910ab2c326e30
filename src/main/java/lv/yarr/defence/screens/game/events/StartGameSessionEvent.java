/*
 * Each dispatch creates a new payload-free event instead of reusing a shared one.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class StartGameSessionEvent implements EventInfo {

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(new StartGameSessionEvent());
    }
}
