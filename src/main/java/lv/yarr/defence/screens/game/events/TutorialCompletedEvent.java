/*
 * Payload-free notification; dispatch sends the same static instance through the given
 * EventManager on every call, allocating nothing.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TutorialCompletedEvent implements EventInfo {

    private static final TutorialCompletedEvent inst = new TutorialCompletedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
