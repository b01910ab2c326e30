/*
 * Adds per-level power and duration lists to the base skill config; SkillsInfoParser fills their
 * float-array copies after parsing.
 */
package lv.yarr.defence.screens.game.entities.info.skills;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class FreezeSkillInfo extends BaseSkillInfo {

    // Configs
    public Array<Float> powerValues;
    public Array<Float> durationValues;

    public FloatArray powerValuesFloatArray;
    public FloatArray durationValuesFloatArray;

}
