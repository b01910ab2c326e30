/*
 * Freeze cannon balance values. The initialized fields are defaults that matching JSON keys
 * override, and BuildingsInfoParser fills the FloatArray copies and powerImproveKoef.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class FreezeCannonInfo {
    public float baseDmg = 0;
    public Array<Float> cooldownValues;
    public FloatArray cooldownValuesFloatArray;
    public Array<Float> freezeAreas;
    public FloatArray freezeAreasFloatArray;
    public Array<Float> rangeValues;
    public FloatArray rangeValuesFloatArray;
    public float baseFreezeTime = 3;
    public float baseFreezePower = 0.3f;
    public float powerImproveKoef;
    public float powerIncPerUpgrade = 0.1f;

}
