/*
 * Pooled component holding an integer render layer, 0 by default. init sets it silently during
 * setup, setLayer stores the value and dispatches the signal, and reset detaches listeners before
 * returning to 0.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

public class RenderLayerComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<RenderLayerComponent> mapper = ComponentMapper.getFor(RenderLayerComponent.class);

    public static RenderLayerComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<RenderLayerComponent> signal = new Signal<>();

    private int layer = 0;

    public RenderLayerComponent() {
    }

    public RenderLayerComponent init(int layer) {
        this.layer = layer;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        layer = 0;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Dispatches even when the new layer equals the current one; unlike
     * VisibilityComponent.setVisible, there is no change check here.
     */
    public void setLayer(int layer) {
        this.layer = layer;
        signal.dispatch(this);
    }

    public RenderLayerComponent init() {
        return this;
    }
}
