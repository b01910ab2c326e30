/*
 * Dispatches one EventInfo through an EntityEventManager at a target entity a single time, then
 * reports itself finished on every later act. Both restart and reset clear the done flag, so a
 * restarted action fires again. reset also returns a poolable event to Pools and drops the manager
 * and the target.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.events;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class DispatchEntityEventAction extends Action {
    private EventInfo event;
    private EntityEventManager eventManager;
    private Entity targetEntity;
    /**
     * act checks this first, so the event is not fired twice while the action stays finished.
     */
    private boolean done = false;

    public void setEventManager(EntityEventManager eventManager) {
        this.eventManager = eventManager;
    }

    public void setEvent(EventInfo event) {
        this.event = event;
    }

    public void setTargetEntity(Entity targetEntity) {
        this.targetEntity = targetEntity;
    }

    @Override
    public void reset() {
        super.reset();
        done = false;
        eventManager = null;
        // Pools.free returns the event to the pool kept for its class, so once a poolable event is
        // set, the action owns it.
        if (event instanceof Pool.Poolable) {
            Pools.free((Pool.Poolable) event);
        }
        event = null;
        targetEntity = null;
    }

    @Override
    public void restart() {
        super.restart();
        done = false;
    }

    @Override
    public boolean act(float delta) {
        if (done) return true;

        Entity target = this.targetEntity;
        if (target == null) {
            // With no explicit target the event goes to the entity running this action, as with
            // dispatchEntity(manager, info) and no third argument.
            target = getEntity();
        }
        eventManager.dispatchEvent(this.event, target);
        // The action returns true right after dispatching, so it finishes in the same step.
        done = true;
        return true;
    }
}
