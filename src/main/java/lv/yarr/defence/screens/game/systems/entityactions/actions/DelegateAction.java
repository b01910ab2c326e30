package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

/**
 * Base for actions that wrap another action. The wrapped action is attached to and removed from
 * the system together with this one, so set it before this action is added.
 */
public abstract class DelegateAction extends Action {

    protected Action action;

    public void setAction(Action action) {
        this.action = action;
    }

    /** Called by act. Returns true when this action is complete. */
    protected abstract boolean delegate(float delta);

    @Override
    public boolean act(float delta) {
        return delegate(delta);
    }

    @Override
    public void addedToSystem(Entity entity) {
        super.addedToSystem(entity);
        if (action != null) action.addedToSystem(entity);
    }

    /**
     * The wrapped action is removed first, while this action still has its entity. A pooled
     * wrapped action goes back to its pool here.
     */
    @Override
    public void removedFromSystem() {
        if (action != null) action.removedFromSystem();
        super.removedFromSystem();
    }

    @Override
    public void restart() {
        super.restart();
        if (action != null) action.restart();
    }

    @Override
    public void reset() {
        // Dropped before super.reset, so the restart it calls doesn't touch the wrapped action,
        // which has already gone back to its pool.
        action = null;
        super.reset();
    }
}
