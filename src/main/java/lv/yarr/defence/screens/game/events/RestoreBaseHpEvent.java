/*
 * Publishes a single hpPercent value through one shared static event; dispatch stores the number
 * as given and does not reset it, so the instance keeps the last value.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class RestoreBaseHpEvent implements EventInfo {

    private static final RestoreBaseHpEvent inst = new RestoreBaseHpEvent();

    private float hpPercent;

    public float getHpPercent() {
        return hpPercent;
    }

    public static void dispatch(EventManager eventManager, float hpPercent) {
        inst.hpPercent = hpPercent;
        eventManager.dispatchEvent(inst);
    }

}
