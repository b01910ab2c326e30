/*
 * Holds the parsed fireball and freeze configs and indexes them by SkillType so getInfo can look
 * them up.
 */
package lv.yarr.defence.screens.game.entities.info.skills;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.defence.data.skills.SkillType;

public class SkillsInfo {
    private static final String TAG = SkillsInfo.class.getSimpleName();

    public FireballSkillInfo fireball;
    public FreezeSkillInfo freeze;

    private Map<SkillType, BaseSkillInfo> skillsIndex;

    /**
     * Must run after fireball and freeze are set, because it stores their current references;
     * calling getInfo before this throws a NullPointerException on the null map.
     */
    public void initSkillsIndex() {
        skillsIndex = new HashMap<>();
        skillsIndex.put(SkillType.FIREBALL, fireball);
        skillsIndex.put(SkillType.FREEZE, freeze);
    }

    public BaseSkillInfo getInfo(SkillType type) {
        BaseSkillInfo info = skillsIndex.get(type);
        // An unmapped type is logged and gives null, so callers must check the result.
        if (info == null) {
            Gdx.app.error(TAG, "Skill info is not registered for " + type);
            return null;
        }
        return info;
    }
}
