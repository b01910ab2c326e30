/*
 * Rocket cannon lists for damage, speed, range and speed improvement, each with a FloatArray copy
 * set by BuildingsInfoParser; minRange is read from JSON unchanged.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class RocketCannonInfo {
    public Array<Float> damageValues;
    public FloatArray damageValuesFloatArray;
    public Array<Float> speedValues;
    public FloatArray speedValuesFloatArray;
    public Array<Float> rangeValues;
    public FloatArray rangeValuesFloatArray;
    public Array<Float> speedImproveValues;
    public FloatArray speedImproveValuesFloatArray;
    public float minRange;
}
