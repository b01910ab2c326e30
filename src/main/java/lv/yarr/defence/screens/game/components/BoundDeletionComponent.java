/*
 * Pooled component that records a parent entity and announces parent swaps through a signal.
 * changeParent keeps the old parent, stores the new one, and then dispatches a ParentChangeData
 * describing both. reset drops the parent and detaches listeners before the instance is reused.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

public class BoundDeletionComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<BoundDeletionComponent> mapper = ComponentMapper.getFor(BoundDeletionComponent.class);

    public static BoundDeletionComponent get(Entity entity) {
        return mapper.get(entity);
    }

    /**
     * A single instance shared by every component of this class and refilled on each dispatch, so
     * listeners must copy its fields if they need them after the dispatch returns.
     */
    private static final ParentChangeData tmp = new ParentChangeData();

    public Entity parent;

    public final Signal<ParentChangeData> parentChanged = new Signal<>();

    public BoundDeletionComponent init(Entity parent) {
        this.parent = parent;
        return this;
    }

    /**
     * The entity argument is only passed through to listeners, because the component holds no
     * reference to its owner; it dispatches even when the parent does not change.
     */
    public void changeParent(Entity entity, Entity parent) {
        Entity prevParent = this.parent;
        this.parent = parent;
        parentChanged.dispatch(tmp.init(entity, prevParent, parent));
    }

    @Override
    public void reset() {
        parent = null;
        parentChanged.removeAllListeners();
    }
}
