/*
 * Pooled component naming a parent entity and three flags that say whether the owner follows the
 * parent's position, rotation and scale; it stores these choices but computes nothing. init sets
 * only the parent, so the flags stay false until the chained setters enable them. changeParent
 * swaps the parent and announces the old and new ones through parentChanged, and reset clears
 * everything, listeners included.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

/**
 * Binds a spatial data of the entity to the parent.
 */
public class SpatialBindComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<SpatialBindComponent> mapper = ComponentMapper.getFor(SpatialBindComponent.class);

    public static SpatialBindComponent get(Entity entity) {
        return mapper.get(entity);
    }

    /**
     * Shared across all instances and refilled by each changeParent, so listeners should read it
     * during the dispatch and not keep it.
     */
    private static final ParentChangeData tmp = new ParentChangeData();

    /** Parent entity */
    private Entity parent;

    /** Whether the parent's position is bound. */
    private boolean bindPosition;
    /** Whether the parent's rotation is bound. */
    private boolean bindRotation;
    /** Whether the parent's scale is bound. */
    private boolean bindScale;

    public final Signal<ParentChangeData> parentChanged = new Signal<>();

    public SpatialBindComponent() {
    }

    /**
     * Does not dispatch parentChanged; only changeParent announces a new parent.
     */
    public SpatialBindComponent init(Entity parent) {
        this.parent = parent;
        return this;
    }

    public SpatialBindComponent setBindPosition(boolean bindPosition) {
        this.bindPosition = bindPosition;
        return this;
    }

    public SpatialBindComponent setBindRotation(boolean bindRotation) {
        this.bindRotation = bindRotation;
        return this;
    }

    public SpatialBindComponent setBindScale(boolean bindScale) {
        this.bindScale = bindScale;
        return this;
    }

    /**
     * The previous parent is captured before the field is overwritten so the event can carry both.
     * The entity is passed through because the component holds no reference to its owner, and the
     * signal fires even if the parent is unchanged.
     */
    public void changeParent(Entity entity, Entity parent) {
        Entity prevParent = this.parent;
        this.parent = parent;
        parentChanged.dispatch(tmp.init(entity, prevParent, parent));
    }

    /**
     * These accessors read the flags set by the chained setters; all three are false after
     * construction or reset.
     */
    public boolean bindPosition() {
        return bindPosition;
    }

    public boolean bindRotation() {
        return bindRotation;
    }

    public boolean bindScale() {
        return bindScale;
    }

    @Override
    public void reset() {
        parent = null;
        bindPosition = false;
        bindRotation = false;
        bindScale = false;
        parentChanged.removeAllListeners();
    }

    public Entity getParent() {
        return parent;
    }
}
