/*
 * Carries the base HP rate and the seconds left until full HP in one shared instance, which each
 * dispatch overwrites.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowRestoreBasePopupEvent implements EventInfo {

    private static final ShowRestoreBasePopupEvent inst = new ShowRestoreBasePopupEvent();
    private float baseHpRate;
    private float secondsToFullHp;

    public float getBaseHpRate() {
        return baseHpRate;
    }

    public float getSecondsToFullHp() {
        return secondsToFullHp;
    }

    /**
     * The fields are not reset after dispatchEvent, so they keep the last dispatched values until
     * the next call.
     */
    public static void dispatch(EventManager eventManager, float baseHpRate, float secondsToFullHp) {
        inst.baseHpRate = baseHpRate;
        inst.secondsToFullHp = secondsToFullHp;
        eventManager.dispatchEvent(inst);
    }
}
