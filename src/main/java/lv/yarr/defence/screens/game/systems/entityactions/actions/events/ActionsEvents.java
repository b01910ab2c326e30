/*
 * Factories for one-shot event actions. dispatch fires an EventInfo through a general
 * EventManager, and dispatchEntity fires it through an EntityEventManager at an entity. Each takes
 * its action from Actions.action and hands over the manager and the event.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;

import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class ActionsEvents {

    public static DispatchEventAction dispatch(EventManager eventManager, EventInfo eventInfo) {
        DispatchEventAction action = Actions.action(DispatchEventAction.class);
        action.setEventManager(eventManager);
        // If the event is Pool.Poolable, the action frees it to Pools on reset, so the caller
        // should not reuse it afterwards.
        action.setEvent(eventInfo);
        return action;
    }

    public static DispatchEntityEventAction dispatchEntity(EntityEventManager eventManager, EventInfo eventInfo) {
        // A null target means the event goes to the entity that owns the action; it is looked up
        // when the action acts.
        return dispatchEntity(eventManager, eventInfo, null);
    }

    public static DispatchEntityEventAction dispatchEntity(EntityEventManager eventManager, EventInfo eventInfo, Entity targetEntity) {
        DispatchEntityEventAction action = Actions.action(DispatchEntityEventAction.class);
        action.setEventManager(eventManager);
        action.setEvent(eventInfo);
        action.setTargetEntity(targetEntity);
        return action;
    }
}
