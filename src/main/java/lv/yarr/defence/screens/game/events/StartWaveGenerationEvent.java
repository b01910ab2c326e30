/*
 * Signals a request with no payload; dispatch sends the same static instance through the given
 * EventManager on every call.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class StartWaveGenerationEvent implements EventInfo {

    private static final StartWaveGenerationEvent inst = new StartWaveGenerationEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
