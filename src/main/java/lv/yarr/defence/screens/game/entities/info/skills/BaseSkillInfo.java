/*
 * Holds per-level range, cooldown and usage lists read from skill config, plus primitive-array
 * copies filled in after parsing.
 */
package lv.yarr.defence.screens.game.entities.info.skills;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

public class BaseSkillInfo {
    // Configs
    public Array<Float> rangeValues;
    public Array<Float> cooldownValues;
    public Array<Integer> usagesValues;

    /**
     * Set by SkillsInfoParser.convertBaseSkillInfo from the boxed lists above.
     */
    public FloatArray rangeValuesFloatArray;
    public FloatArray cooldownValuesFloatArray;
    public IntArray usagesValuesIntArray;
}
