/*
 * Pooled component holding an entity's width and height, both zero until init runs. init sets them
 * silently, while setWidth, setHeight and set store the new value and then dispatch the signal,
 * with set firing once for both. reset detaches listeners and zeroes both dimensions.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

public class SizeComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<SizeComponent> mapper = ComponentMapper.getFor(SizeComponent.class);

    public static SizeComponent get(Entity entity) {
        return mapper.get(entity);
    }

    /**
     * Both start at zero and accept any float, negative values included.
     */
    private float width;
    private float height;

    public final Signal<SizeComponent> signal = new Signal<>();

    public SizeComponent() {
    }

    public SizeComponent init(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        width = 0f;
        height = 0f;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        signal.dispatch(this);
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        signal.dispatch(this);
    }

    /**
     * Use this to change both dimensions together: setWidth followed by setHeight dispatches
     * twice, and the first listener call sees the new width with the old height.
     */
    public void set(float width, float height){
        this.width = width;
        this.height = height;
        signal.dispatch(this);
    }

    public SizeComponent init() {
        return this;
    }
}
