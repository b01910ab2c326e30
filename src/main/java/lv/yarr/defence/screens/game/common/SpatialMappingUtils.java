package lv.yarr.defence.screens.game.common;

import lv.yarr.defence.screens.game.components.GlobalSpatialComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;

/**
 * Copies values into GlobalSpatialComponent as they are, with no offset or conversion. Each call
 * overwrites both axes, or the rotation.
 */
public class SpatialMappingUtils {

    /** Maps {@link PositionComponent#getX()} and {@link PositionComponent#getY()} to {@link GlobalSpatialComponent#setPosition(float, float)} */
    public static void mapPosition(GlobalSpatialComponent target, PositionComponent source) {
        target.setPosition(source.getX(), source.getY());
    }

    /** Maps {@link RotationComponent#getRotation()} to {@link GlobalSpatialComponent#setRotation(float)} */
    public static void mapRotation(GlobalSpatialComponent target, RotationComponent source) {
        target.setRotation(source.getRotation());
    }

    /** Maps {@link ScaleComponent#getScaleX()} and {@link ScaleComponent#getScaleY()} to {@link GlobalSpatialComponent#setScale(float, float)} */
    public static void mapScale(GlobalSpatialComponent target, ScaleComponent source) {
        target.setScale(source.getScaleX(), source.getScaleY());
    }

}
