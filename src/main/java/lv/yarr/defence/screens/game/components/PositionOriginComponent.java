/*
 * Pooled component holding an origin as two factors that default to (0.5, 0), unlike the pivot
 * component's (0.5, 0.5). init stores values silently, setOrigin stores both and then dispatches
 * once, and reset detaches listeners and restores the default pair.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.CommonUtils;

public class PositionOriginComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<PositionOriginComponent> mapper = ComponentMapper.getFor(PositionOriginComponent.class);

    public static PositionOriginComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<PositionOriginComponent> signal = new Signal<>();

    /**
     * The defaults here must match the ones in reset, or a reused instance would differ from a
     * freshly built one.
     */
    private float originX = 0.5f;
    private float originY = 0f;

    public PositionOriginComponent() {
    }

    public PositionOriginComponent init(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        originX = 0.5f;
        originY = 0f;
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
     * The alignment constant is turned into X and Y factors by CommonUtils and routed through the
     * float overload, so exactly one dispatch fires.
     */
    public void setOrigin(int align) {
        setOrigin(CommonUtils.getAlignFactorX(align), CommonUtils.getAlignFactorY(align));
    }

    public PositionOriginComponent init() {
        return this;
    }
}
