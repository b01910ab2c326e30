/*
 * Pooled component recording whether an entity is visible, true by default. init sets the flag
 * without notifying, setVisible dispatches the signal only when the value actually flips, and
 * reset removes listeners and makes the entity visible again.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;

public class VisibilityComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<VisibilityComponent> mapper = ComponentMapper.getFor(VisibilityComponent.class);

    public static VisibilityComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<VisibilityComponent> signal = new Signal<>();

    private boolean visible = true;

    public VisibilityComponent() {
    }

    public VisibilityComponent init(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Guarded so repeated calls with the same value stay silent, e.g. calling setVisible(false)
     * twice fires once.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            signal.dispatch(this);
        }
    }

    public VisibilityComponent init() {
        return this;
    }
}
