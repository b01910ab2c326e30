/*
 * Ashley component that ties one scene2d Actor to an entity. init stores the actor, getActor hands
 * it back, and reset clears the reference so a pooled instance carries no stale actor into its
 * next use.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class ActorComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<ActorComponent> mapper = ComponentMapper.getFor(ActorComponent.class);

    /**
     * Ashley's ComponentMapper gives a fast typed lookup and returns null when the entity has no
     * ActorComponent.
     */
    public static ActorComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private Actor actor = null;

    public ActorComponent() {
    }

    public ActorComponent init(Actor actor) {
        this.actor = actor;
        return this;
    }

    @Override
    public void reset() {
        actor = null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Actor> T getActor() {
        return (T) actor;
    }
}
