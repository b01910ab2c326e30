/*
 * Pooled component holding a pivot origin as two float factors, 0.5 and 0.5 by default. init
 * stores them silently, setOrigin stores both before a single dispatch, and the int overload
 * converts an alignment through CommonUtils before delegating. reset detaches listeners and
 * restores the defaults.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.CommonUtils;

public class PivotOriginComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<PivotOriginComponent> mapper = ComponentMapper.getFor(PivotOriginComponent.class);

    public static PivotOriginComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<PivotOriginComponent> signal = new Signal<>();

    private float originX = 0.5f;
    private float originY = 0.5f;


    public PivotOriginComponent() {
    }

    public PivotOriginComponent init(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        originX = 0.5f;
        originY = 0.5f;
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
        signal.dispatch(this);
    }

    /**
     * Converts the alignment to X and Y factors, then goes through the float overload so the
     * signal fires once with both values already set.
     */
    public void setOrigin(int align) {
        setOrigin(CommonUtils.getAlignFactorX(align), CommonUtils.getAlignFactorY(align));
    }

    public PivotOriginComponent init() {
        return this;
    }
}
