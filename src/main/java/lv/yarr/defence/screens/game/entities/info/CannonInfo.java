/*
 * Cannon balance values from JSON. cooldownValues holds the parsed list, while BuildingsInfoParser
 * fills cooldownValuesFloatArray and both koef fields afterwards.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class CannonInfo {
    public float hpIncPerUpgrade;
    public float dmgImproveKoef;
    public float dmgIncPerUpgrade;
    public float baseDmg;
    public Array<Float> cooldownValues;
    public FloatArray cooldownValuesFloatArray;
    public float baseRange;
    public float rangeImproveKoef;
    public float rangeIncPerUpgrade;
}
