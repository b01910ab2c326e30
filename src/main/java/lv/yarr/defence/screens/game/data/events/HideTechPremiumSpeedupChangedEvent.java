package lv.yarr.defence.screens.game.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

/**
 * Signals that the premium tech speedup hiding flag changed, by dispatching one shared instance
 * with no payload through the given event manager.
 */
public class HideTechPremiumSpeedupChangedEvent implements EventInfo {
    private static final HideTechPremiumSpeedupChangedEvent inst = new HideTechPremiumSpeedupChangedEvent();
    public static void dispatch(EventManager events) {
        events.dispatchEvent(inst);
    }
}
