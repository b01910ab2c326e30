/*
 * Laser cannon lists of damage per second, duration and range, each paired with a FloatArray copy
 * that BuildingsInfoParser fills.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class LaserCannonInfo {
    public Array<Float> dpsValues;
    public FloatArray dpsValuesFloatArray;
    public Array<Float> durationValues;
    public FloatArray durationValuesFloatArray;
    public Array<Float> rangeValues;
    public FloatArray rangeValuesFloatArray;
}
