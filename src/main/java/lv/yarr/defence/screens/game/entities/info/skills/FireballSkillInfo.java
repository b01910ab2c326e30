/*
 * Adds per-level damage values to the base skill config, with a float-array copy that
 * SkillsInfoParser fills.
 */
package lv.yarr.defence.screens.game.entities.info.skills;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class FireballSkillInfo extends BaseSkillInfo {
    // Configs
    public Array<Float> damageValues;

    public FloatArray damageValuesFloatArray;
}
