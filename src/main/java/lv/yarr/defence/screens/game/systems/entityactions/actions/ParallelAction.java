package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

/**
 * Runs all its children at once and completes when every one of them has completed. Children that
 * are already done keep getting act calls until the last one finishes; wrap one in
 * Actions.onePass to run it only once.
 */
public class ParallelAction extends Action {

    protected Array<Action> actions = new Array<>(4);
    private boolean complete;

    /**
     * If this action is already in the system, the child is attached to the same entity at once.
     */
    public void addAction(Action action) {
        actions.add(action);
        if (attached) action.addedToSystem(entity);
    }

    @Override
    public boolean act(float delta) {
        if (complete) return true;

        boolean wasAttached = attached;
        complete = true;
        for (int i = 0, n = actions.size; i < n; i++) {
            if (!actions.get(i).act(delta)) complete = false;
            // This action was removed from the system (and maybe reset) while a child acted.
            if (wasAttached && !attached) return true;
        }
        return complete;
    }

    @Override
    public void addedToSystem(Entity entity) {
        super.addedToSystem(entity);
        for (int i = 0; i < actions.size; i++) {
            actions.get(i).addedToSystem(entity);
        }
    }

    /**
     * Children are removed first, while this action still has its entity. Pooled children go back
     * to their pools here.
     */
    @Override
    public void removedFromSystem() {
        for (int i = 0; i < actions.size; i++) {
            actions.get(i).removedFromSystem();
        }
        super.removedFromSystem();
    }

    @Override
    public void restart() {
        super.restart();
        complete = false;
        for (int i = 0; i < actions.size; i++) {
            actions.get(i).restart();
        }
    }

    @Override
    public void reset() {
        // Cleared before super.reset, so the restart it calls doesn't touch children that have
        // already gone back to their pools.
        actions.clear();
        super.reset();
    }
}
