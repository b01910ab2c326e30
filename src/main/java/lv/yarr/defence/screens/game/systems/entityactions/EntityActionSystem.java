/*
 * Ashley system that runs actions bound to entities, keeping one pooled Node of actions per
 * entity; actions added without an entity go under a private holder entity. Each update ticks
 * every Node in turn. While that loop runs, the system's add, remove and clear calls defer
 * themselves via Gdx.app.postRunnable, and each Node separately buffers changes made during its
 * own pass. Freeing a Node notifies every action it still holds that it left the system.
 */
package lv.yarr.defence.screens.game.systems.entityactions;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

import lv.yarr.defence.screens.game.EntityUtils;

public class EntityActionSystem extends EntitySystem implements EntityListener {

    private static final  String TAG = EntityActionSystem.class.getSimpleName();

    /**
     * Static, so all instances of this system and its subclasses share one Node pool.
     */
    private static final NodePool nodePool = new NodePool();

    public EntityActionSystem(int priority) {
        super(priority);
    }

    /**
     * One Node per entity that has actions; removeAction unmaps a node when its last action goes,
     * and the clear methods and entityRemoved unmap and free nodes.
     */
    private final ArrayMap<Entity, Node> actionNodes = new ArrayMap<>(32);

    /**
     * Key under which actions added without an entity are stored; those actions get this entity as
     * their own.
     */
    private final Entity globalEventHolder = new Entity();
    /**
     * True only while update iterates the nodes; each mutator checks it and defers itself.
     */
    private boolean updating;

    public void addAction(final Action action) {
        addAction(globalEventHolder, action);
    }

    public void addAction(final Entity entity, final Action action) {
        // postRunnable runs the same call on the render thread before the next frame, after
        // update's loop has finished, so the map never changes mid-iteration.
        if (updating) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    addAction(entity, action);
                }
            });
            return;
        }

        Node node = actionNodes.get(entity);
        if (node == null) {
            node = nodePool.obtain().init(entity);
            actionNodes.put(entity, node);
        }

        node.addAction(action);
    }

    public void removeAction(final Action action) {
        removeAction(globalEventHolder, action);
    }

    public void removeAction(final Entity entity, final Action action) {
        if (updating) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    removeAction(entity, action);
                }
            });
            return;
        }

        Node node = actionNodes.get(entity);
        if (node == null) {
            Gdx.app.error(TAG, "Can't find action: " + action + " for entity: " + EntityUtils.toString(entity));
            return;
        }

        node.removeAction(action);
        // An emptied node is unmapped and returned to the pool, so an idle entity keeps no entry.
        if (node.actions.size == 0) {
            actionNodes.removeKey(entity);
            nodePool.free(node);
        }
    }

    /**
     * Kept in a field so repeated deferred clears reuse one Runnable.
     */
    private final Runnable clearActionsRunnable = new Runnable() {
        @Override
        public void run() {
            clearActions();
        }
    };

    public void clearActions() {
        if (updating) {
            Gdx.app.postRunnable(clearActionsRunnable);
            return;
        }

        // Freeing a Node runs its reset, which calls removedFromSystem on each action it still
        // holds.
        for (Node node : actionNodes.values()) {
            nodePool.free(node);
        }
        actionNodes.clear();
    }

    public void clearActions(final Entity entity) {
        if (updating) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    clearActions(entity);
                }
            });
            return;
        }

        Node removed = actionNodes.removeKey(entity);
        if (removed != null) {
            nodePool.free(removed);
        }
    }

    private final Runnable clearGlobalActionsRunnable = new Runnable() {
        @Override
        public void run() {
            clearGlobalActions();
        }
    };

    public void clearGlobalActions() {
        if (updating) {
            Gdx.app.postRunnable(clearGlobalActionsRunnable);
            return;
        }

        Node removed = actionNodes.removeKey(globalEventHolder);
        if (removed != null) {
            nodePool.free(removed);
        }
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        engine.addEntityListener(this);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.removeEntityListener(this);

        clearActions();
    }

    @Override
    public void entityAdded(Entity entity) {

    }

    @Override
    public void entityRemoved(Entity entity) {
        // The entity left the engine, so its actions are released and never ticked again.
        Node removed = actionNodes.removeKey(entity);
        if (removed != null) {
            nodePool.free(removed);
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        updating = true;

        for (int i = 0; i < actionNodes.size; i++) {
            Node node = actionNodes.getValueAt(i);
            node.update(deltaTime);
        }

        updating = false;
    }


    private static class NodePool extends Pool<Node> {
        @Override
        protected Node newObject() {
            return new Node();
        }
    }

    /**
     * Action list of one entity. Its own updating flag buffers addAction and removeAction calls
     * made while its actions run, and applies them after the pass, adds before removes.
     */
    static class Node implements Pool.Poolable {
        Entity entity;
        final Array<Action> actions = new Array<>(true, 8);
        final Array<Action> scheduledAdd = new Array<>(true, 8);
        final Array<Action> scheduledRemove = new Array<>(true, 8);
        boolean updating = false;

        public Node init(Entity entity) {
            this.entity = entity;
            return this;
        }

        /**
         * Runs when the node is freed to the pool: buffered changes are dropped and each remaining
         * action is told it left the system.
         */
        @Override
        public void reset() {
            entity = null;
            updating = false;
            scheduledAdd.clear();
            scheduledRemove.clear();

            // notify of removal from system
            for (Action action : actions) {
                action.removedFromSystem();
            }
            actions.clear();
        }

        public void addAction(Action action) {
            if (updating) {
                scheduledAdd.add(action);
                return;
            }

            // Identity check: adding the same instance twice logs an error and keeps one copy.
            if (actions.contains(action, true)) {
                Gdx.app.error(TAG, "Action already been added: " + action);
                return;
            }

            actions.add(action);
            action.addedToSystem(entity);
        }

        public void removeAction(Action action) {
            if (updating) {
                scheduledRemove.add(action);
                return;
            }

            // Only an action actually present is notified, so removing an unknown one does
            // nothing.
            if (actions.removeValue(action, true)) {
                action.removedFromSystem();
            }
        }

        public void update(float deltaTime) {
            updating = true;

            Iterator<Action> itr = actions.iterator();
            while (itr.hasNext()) {
                Action action = itr.next();

                // Per-action time scale, e.g. delta 0.016 with scale 0.5 gives the action 0.008.
                float dt = action.getTimeScale() * deltaTime;
                if (action.act(dt)) {
                    // Notified before it is dropped from the list; a pooled action is freed and
                    // reset here.
                    action.removedFromSystem();
                    itr.remove();
                }
            }

            // Cleared before flushing so the removeAction calls below apply at once instead of
            // being scheduled again.
            updating = false;


            // add scheduled actions
            if (scheduledAdd.size > 0) {
                // add all scheduled actions
                actions.addAll(scheduledAdd);
                scheduledAdd.clear();
            }

            // remove scheduled actions
            if (scheduledRemove.size > 0) {
                // Removes run after adds, so an action both added and removed during the same pass
                // ends up removed.
                for (Action scheduled : scheduledRemove) {
                    removeAction(scheduled);
                }
                scheduledRemove.clear();
            }
        }
    }
}
