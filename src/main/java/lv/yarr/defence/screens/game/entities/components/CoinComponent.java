/*
 * Pooled Ashley component for a coin entity, holding its value and whether it is collected
 * automatically. init sets both, and reset zeroes both.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public class CoinComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<CoinComponent> mapper = ComponentMapper.getFor(CoinComponent.class);

    /**
     * Stored as a double rather than the float used elsewhere in these components.
     */
    private double value;
    private boolean autoCollect;

    public static CoinComponent get(Entity e) {
        return mapper.get(e);
    }

    public CoinComponent init(double value, boolean autoCollect) {
        this.value = value;
        this.autoCollect = autoCollect;

        return this;
    }

    public double getValue() {
        return value;
    }

    public boolean isAutoCollect() {
        return autoCollect;
    }

    @Override
    public void reset() {
        this.value = 0;
        this.autoCollect = false;
    }
}
