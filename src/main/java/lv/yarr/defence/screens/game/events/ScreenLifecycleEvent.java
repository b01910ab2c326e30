/*
 * Reports a RESUME or PAUSE type through one shared static event; dispatch sets the type, hands
 * the event over, then resets it.
 */
package lv.yarr.defence.screens.game.events;

import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ScreenLifecycleEvent implements EventInfo, Pool.Poolable {

    private static final ScreenLifecycleEvent inst = new ScreenLifecycleEvent();

    private Type type;

    public Type getType() {
        return type;
    }

    /**
     * Also called by dispatch itself, so a listener that keeps the event past dispatch reads a
     * null type.
     */
    @Override
    public void reset() {
        type = null;
    }

    public static void dispatch(EventManager eventManager, Type type) {
        inst.type = type;
        eventManager.dispatchEvent(inst);
        inst.reset();
    }

    public enum Type {
        RESUME, PAUSE
    }

}
