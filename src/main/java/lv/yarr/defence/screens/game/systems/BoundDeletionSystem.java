/*
 * Deletes bound entities along with their parent: every entity that has a BoundDeletionComponent
 * is tracked against its parent, and when that parent leaves the engine, all entries bound to it
 * are removed too. trackingParents counts the live entries per parent, so any entity removal can
 * cheaply check whether it was a parent. The component's parentChanged signal moves those counts
 * when an entry is rebound. The system must be in an engine, because it needs the engine reference
 * to remove entries.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.components.BoundDeletionComponent;
import lv.yarr.defence.screens.game.components.ParentChangeData;

public class BoundDeletionSystem extends EntitySystem implements EntityListener, Listener<ParentChangeData> {
    private static final String LOG_TAG = "BoundDeletion";
    private static final IntArray TMP_INT_ARRAY = new IntArray();

    /**
     * Tracked bound entries mapped to their components; the cascade loop in entityRemoved walks
     * this map by index.
     */
    private final ArrayMap<Entity, BoundDeletionComponent> entities;
    /**
     * Number of tracked entries per parent entity; a parent with no entries is removed from the
     * map rather than kept at zero.
     */
    private final ObjectIntMap<Entity> trackingParents;
    private final Family family;

    /**
     * Set in addedToEngine and cleared in removedFromEngine; it is used to remove the bound
     * entries.
     */
    private Engine engine;

    public BoundDeletionSystem(int priority) {
        super(priority);

        entities = new ArrayMap<Entity, BoundDeletionComponent>();
        trackingParents = new ObjectIntMap<Entity>();
        family = Family.all(BoundDeletionComponent.class).get();
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        this.engine = engine;
        // Registered without a family, so entityAdded and entityRemoved fire for every entity;
        // both filter with family, and entityRemoved can still see parents that lack the
        // component.
        engine.addEntityListener(this);
        // Entities added before this system joined raise no callback, so they are replayed here.
        for (Entity entity : engine.getEntitiesFor(family)) {
            entityAdded(entity);
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.removeEntityListener(this);
        this.engine = null;
    }

    @Override
    public void entityAdded(Entity entity) {
        if (!family.matches(entity)) return;

        BoundDeletionComponent boundDel = BoundDeletionComponent.mapper.get(entity);
        // An entry whose parent fails this check is logged and never tracked, so removing that
        // parent later will not delete it.
        if (!EntityUtils.isValidEntity(boundDel.parent)) {
            Gdx.app.error(LOG_TAG, "Bound entry's parent is not added to system yet. You're trying to bind entities too early.");
            return;
        }
        entities.put(entity, boundDel);
        boundDel.parentChanged.add(this);
        // Example: two entries bound to parent P leave trackingParents[P] at 2.
        int trackingCount = trackingParents.get(boundDel.parent, 0);
        trackingParents.put(boundDel.parent, trackingCount + 1);
    }

    @Override
    public void entityRemoved(Entity entity) {
        if (family.matches(entity)) {
            // removeKey returns null for an entity that was never tracked, such as one rejected in
            // entityAdded, and then no count is touched.
            BoundDeletionComponent boundDel = entities.removeKey(entity);
            if (boundDel != null) {
                int trackingCount = trackingParents.get(boundDel.parent, 0);
                if (trackingCount == 0) {
                    Gdx.app.error(LOG_TAG, "Can't find tracking parent for bound entry.");
                }
                // A count of 1 drops the key instead of storing 0, so get(parent, 0) > 0 stays the
                // test for a tracked parent.
                if (trackingCount > 1) {
                    trackingParents.put(boundDel.parent, trackingCount - 1);
                } else {
                    trackingParents.remove(boundDel.parent, 0);
                }
            }
        }

        // This runs for any removed entity, including a bound entry that is itself a parent of
        // other entries.
        if (trackingParents.get(entity, 0) > 0) { // There is still some tracking entries for removed parent
            for (int i = entities.size - 1; i >= 0; i--) { // walk from the end, as we're going to remove indices
                if (i >= entities.size) continue; // Entries may have been removed by nested entityRemoved() calls

                BoundDeletionComponent boundDel = entities.getValueAt(i);
                Entity entry = entities.getKeyAt(i);
                if (boundDel.parent.equals(entity)) {
                    // The entry leaves the map before removeEntity, so its own entityRemoved
                    // callback finds no key and does not decrement the parent's count again.
                    entities.removeIndex(i);
                    // Careful here. Entity may be already removed,
                    // as removeEntity() method in this branch is triggering entityRemoved() callback.
                    if (!entry.isScheduledForRemoval()) {
                        engine.removeEntity(entry);
                    }
                }
            }
            // The parent's whole count is dropped at once, because all of its entries were removed
            // above.
            trackingParents.remove(entity, 0);
        }
    }

    @Override
    public void receive(Signal<ParentChangeData> signal, ParentChangeData data) {
        // Only tracked entries move counts; a signal for an untracked entity is ignored.
        BoundDeletionComponent boundDel = entities.get(data.entity);
        if (boundDel != null) {
            // Deregister parent entity
            Entity prevParent = data.prevParent;
            int trackingCount = trackingParents.get(prevParent, 0);
            if (trackingCount == 0) {
                Gdx.app.error(LOG_TAG, "Can't find tracking parent for bound entry.");
            }
            if (trackingCount > 1) {
                trackingParents.put(prevParent, trackingCount - 1);
            } else {
                trackingParents.remove(prevParent, 0);
            }

            // Register new parent entity
            trackingCount = trackingParents.get(data.newParent, 0);
            // Example: rebinding an entry from A (count 1) to B (count 2) removes A and sets B to
            // 3.
            trackingParents.put(data.newParent, trackingCount + 1);
        }
    }

}
