/*
 * Runs an inner action against an entity other than the one the system attached it to.
 * addedToSystem binds the inner action to targetEntity, while this wrapper records the owning
 * entity and marks itself attached. delegate then forwards each tick to the inner action,
 * returning true when none is set.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.ashley.core.Entity;

public class TargetEntityAction extends DelegateAction {

    private Entity targetEntity;

    @Override
    public void addedToSystem(Entity entity) {
        // Attaching without a target fails at once; Actions.target sets the target before
        // returning.
        if (targetEntity == null) {
            throw new NullPointerException("Target entity wasn't set");
        }

        if (action != null) {
            action.addedToSystem(targetEntity);
        }

        attached = true;
        this.entity = entity;
    }

    @Override
    protected boolean delegate(float delta) {
        if (action != null) {
            return action.act(delta);
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        targetEntity = null;
    }

    public Entity getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(Entity targetEntity) {
        this.targetEntity = targetEntity;
    }
}
