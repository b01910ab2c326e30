/*
 * Pooled component holding an entity's tint in one owned Color that is copied into rather than
 * replaced. The init overloads set it silently during setup, while the setColor overloads and
 * setAlpha also dispatch the signal so listeners can react. reset detaches listeners and restores
 * white.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;

/**
 * Simple color component.
 */
public class ColorComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<ColorComponent> mapper = ComponentMapper.getFor(ColorComponent.class);

    public static ColorComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<ColorComponent> signal = new Signal<>();

    /**
     * Final and filled with set, so Color objects passed in by callers are never retained.
     */
    private final Color color = new Color(Color.WHITE);

    public ColorComponent() {
    }

    public ColorComponent init(Color color) {
        this.color.set(color);
        return this;
    }

    public ColorComponent init(float r, float g, float b, float a) {
        this.color.set(r, g, b, a);
        return this;
    }

    /**
     * Uses libGDX's packed RGBA8888 form, e.g. 0xFF0000FF is opaque red.
     */
    public ColorComponent init(int rgba) {
        this.color.set(rgba);
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        this.color.set(Color.WHITE);
    }

    /**
     * Returns the live instance, so mutating it directly changes the color without dispatching the
     * signal.
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color.set(color);
        signal.dispatch(this);
    }

    public void setColor(float r, float g, float b, float a) {
        this.color.set(r, g, b, a);
        signal.dispatch(this);
    }

    public void setColor(int rgba) {
        this.color.set(rgba);
        signal.dispatch(this);
    }

    /**
     * Changes only alpha; the RGB channels keep their values, and the signal fires on every call.
     */
    public void setAlpha(float alpha) {
        color.a = alpha;
        signal.dispatch(this);
    }

    public ColorComponent init() {
        return this;
    }
}
