/*
 * Carries a coin spawn's position, value and collection flags through the event manager. Both
 * dispatch overloads write into one shared static instance and hand it to dispatchEvent. A
 * listener should read the values during that call, because the next dispatch overwrites them and
 * nothing is cleared afterwards.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class SpawnCoinsEvent implements EventInfo {

    /**
     * Reused for every dispatch instead of allocating a new event each time.
     */
    private static final SpawnCoinsEvent inst = new SpawnCoinsEvent();

    private float x;
    private float y;
    private double value;
    private boolean autoCollect;
    private boolean increaseVisualCoinsAmount;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public double getValue() {
        return value;
    }

    public boolean isAutoCollect() {
        return autoCollect;
    }

    public boolean isIncreaseVisualCoinsAmount() {
        return increaseVisualCoinsAmount;
    }

    /**
     * Shorthand that passes false for increaseVisualCoinsAmount.
     */
    public static void dispatch(EventManager eventManager, float x, float y, double value, boolean autoCollect) {
        dispatch(eventManager, x, y, value, autoCollect, false);
    }

    public static void dispatch(EventManager eventManager, float x, float y, double value, boolean autoCollect, boolean increaseVisualCoinsAmount) {
        SpawnCoinsEvent info = inst;
        info.x = x;
        info.y = y;
        info.value = value;
        info.autoCollect = autoCollect;
        info.increaseVisualCoinsAmount = increaseVisualCoinsAmount;

        eventManager.dispatchEvent(inst);
    }
}
