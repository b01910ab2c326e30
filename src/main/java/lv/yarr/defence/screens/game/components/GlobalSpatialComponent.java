/*
 * Pooled component holding an entity's position, rotation and scale, each with its own change
 * signal. Each setter compares against the stored value and dispatches only when something
 * differs, so writing the same value again costs listeners nothing; each setter returns this for
 * chaining. reset detaches listeners and restores position 0, rotation 0 and scale 1.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

/**
 * Contains absolute spatial values of an entity.
 */
public class GlobalSpatialComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<GlobalSpatialComponent> mapper = ComponentMapper.getFor(GlobalSpatialComponent.class);

    public static GlobalSpatialComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private float x, y;
    private float rotation = 0f;
    private float scaleX = 1f, scaleY = 1f;

    public final Signal<GlobalSpatialComponent> positionChanged = new Signal<>();
    public final Signal<GlobalSpatialComponent> rotationChanged = new Signal<>();
    public final Signal<GlobalSpatialComponent> scaleChanged = new Signal<>();

    public GlobalSpatialComponent() {
    }

    /**
     * Both coordinates are written before a single dispatch, so a listener always sees a matching
     * pair; e.g. moving from (0,0) to (0,5) fires once, and writing (0,5) again fires nothing.
     */
    public GlobalSpatialComponent setPosition(float x, float y) {
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            positionChanged.dispatch(this);
        }
        return this;
    }

    public GlobalSpatialComponent setRotation(float rotation) {
        // Exact float comparison, so any tiny difference counts as a change and dispatches.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            rotationChanged.dispatch(this);
        }
        return this;
    }

    public GlobalSpatialComponent setScale(float scaleX, float scaleY) {
        if (this.scaleX != scaleX || this.scaleY != scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            scaleChanged.dispatch(this);
        }
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void reset() {
        // Fields below are reset by direct assignment, not through the setters, so no signal fires
        // during reset.
        positionChanged.removeAllListeners();
        rotationChanged.removeAllListeners();
        scaleChanged.removeAllListeners();
        x = y = 0f;
        rotation = 0f;
        scaleX = scaleY = 1f;
    }

    public GlobalSpatialComponent init() {
        return this;
    }
}
