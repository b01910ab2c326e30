/*
 * Pooled component holding an entity's rotation as one float, 0 by default. init assigns it
 * silently, while setRotation and addRotation update the value and then dispatch the signal on
 * every call. reset removes listeners and zeroes the value.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

public class RotationComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<RotationComponent> mapper = ComponentMapper.getFor(RotationComponent.class);

    public static RotationComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<RotationComponent> signal = new Signal<>();

    private float rotation = 0f;

    public RotationComponent() {
    }

    public RotationComponent init(float rotation) {
        this.rotation = rotation;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        rotation = 0f;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        signal.dispatch(this);
    }

    /**
     * Adds to the stored value without wrapping, e.g. 350 plus 20 stores 370, not 10.
     */
    public void addRotation(float delta) {
        this.rotation += delta;
        signal.dispatch(this);
    }

    public RotationComponent init() {
        return this;
    }
}
