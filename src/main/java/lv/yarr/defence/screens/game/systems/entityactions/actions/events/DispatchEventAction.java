/*
 * Fires one EventInfo through an EventManager once, with no entity target, and then stays finished
 * until restart or reset clears its done flag. On reset a poolable event is freed to Pools and the
 * references are dropped.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.events;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class DispatchEventAction extends Action {
    private EventInfo event;
    private EventManager eventManager;
    private boolean done = false;

    public void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    public void setEvent(EventInfo event) {
        this.event = event;
    }

    @Override
    public void reset() {
        super.reset();
        done = false;
        eventManager = null;
        // Freeing hands the event object back for reuse, so a caller that keeps it after the reset
        // holds a recycled instance.
        if (event instanceof Pool.Poolable) {
            Pools.free((Pool.Poolable) event);
        }
        event = null;
    }

    @Override
    public void restart() {
        super.restart();
        done = false;
    }

    @Override
    public boolean act(float delta) {
        if (done) return true;
        eventManager.dispatchEvent(this.event);
        // done is set after the dispatch, so if the dispatch throws, the action can try again on
        // the next act.
        done = true;
        return true;
    }
}
