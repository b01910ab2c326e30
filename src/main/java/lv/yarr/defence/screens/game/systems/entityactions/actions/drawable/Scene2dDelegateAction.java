/*
 * Runs a libGDX scene2d Action against the Actor held in the entity's ActorComponent, so scene2d
 * actions can be driven through the entity action system. The actor is bound when the delegate is
 * added to a system and unbound when it is removed. Each act passes delta on and returns the
 * wrapped action's finished flag.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.drawable;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.scenes.scene2d.Actor;

import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class Scene2dDelegateAction extends Action {
    private com.badlogic.gdx.scenes.scene2d.Action action;

    @Override
    public void reset() {
        super.reset();
        action = null;
    }

    @Override
    public void restart() {
        if (action != null) {
            action.restart();
        }
    }

    @Override
    public boolean act(float delta) {
        // The delegate is finished exactly when the scene2d action reports that it is finished.
        return action.act(delta);
    }

    @Override
    public void addedToSystem(Entity entity) {
        Actor actor = ActorComponent.mapper.get(entity).getActor();
        // The same actor is set as both actor and target, so actions that change a target work on
        // the actor they are attached to.
        action.setActor(actor);
        action.setTarget(actor);
        super.addedToSystem(entity);
    }

    @Override
    public void removedFromSystem() {
        ActorComponent.mapper.get(entity).getActor();
        action.setActor(null);
        super.removedFromSystem();
    }

    public void setAction(com.badlogic.gdx.scenes.scene2d.Action action) {
        this.action = action;
    }

    @Override
    public String toString() {
        // Appends the wrapped action's own description in parentheses when one is set.
        return super.toString() + (action == null ? "" : "(" + action + ")");
    }
}
