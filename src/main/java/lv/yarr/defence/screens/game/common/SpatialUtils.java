package lv.yarr.defence.screens.game.common;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.CommonUtils;

import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;

/**
 * Turns absolute offsets into fractions of the entity's SizeComponent. The entity needs a size
 * component and the relevant origin component. A zero width or height makes the float division
 * give infinity or NaN.
 */
public class SpatialUtils {

    /** Sets position origin component value as a value from [0;1] (from 0% of entity width/height to 100% of width/height). */
    public static void setPosOrigUnits(Entity entity, float x, float y) {
        final PositionOriginComponent orig = PositionOriginComponent.get(entity);
        final SizeComponent size = SizeComponent.get(entity);
        // Example: a width of 40 with x = 10 gives an origin x of 0.25.
        orig.setOrigin(x / size.getWidth(), y / size.getHeight());
    }

    /** Sets position origin component value as a value from [0;1] (from 0% of entity width/height to 100% of width/height).
     * X and Y gets applied after aligning the value(alignment determines which left/right/top/bottom offset the input(x,y)
     * is relative to). */
    public static void setPosOrigUnits(Entity entity, int align, float x, float y) {
        final PositionOriginComponent orig = PositionOriginComponent.get(entity);
        final SizeComponent size = SizeComponent.get(entity);
        // The aligned edge shifts the base first. Example: width 40, an align factor of 0.5 and x
        // = -4 give 16, so the origin x is 0.4.
        x = size.getWidth() * CommonUtils.getAlignFactorX(align) + x;
        y = size.getHeight() * CommonUtils.getAlignFactorY(align) + y;
        orig.setOrigin(x / size.getWidth(), y / size.getHeight());
    }

    /** Sets pivot origin component value as a value from [0;1] (from 0% of entity width/height to 100% of width/height). */
    public static void setPivotOrigUnits(Entity entity, float x, float y) {
        final PivotOriginComponent orig = PivotOriginComponent.get(entity);
        final SizeComponent size = SizeComponent.get(entity);
        orig.setOrigin(x / size.getWidth(), y / size.getHeight());
    }

    /** Sets pivot origin component value as a value from [0;1] (from 0% of entity width/height to 100% of width/height).
     * X and Y gets applied after aligning the value(alignment determines which left/right/top/bottom offset the input(x,y)
     * is relative to). */
    public static void setPivotOrigUnits(Entity entity, int align, float x, float y) {
        final PivotOriginComponent orig = PivotOriginComponent.get(entity);
        final SizeComponent size = SizeComponent.get(entity);
        // Same alignment step as setPosOrigUnits(entity, align, x, y), but applied to the pivot
        // origin.
        x = size.getWidth() * CommonUtils.getAlignFactorX(align) + x;
        y = size.getHeight() * CommonUtils.getAlignFactorY(align) + y;
        orig.setOrigin(x / size.getWidth(), y / size.getHeight());
    }

}
