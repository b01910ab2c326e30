/*
 * Holds one record per skill kind, all created in the constructor, and finds a record by type with
 * a linear scan. getSkills returns the live internal array, so changes to it affect later lookups.
 */
package lv.yarr.defence.data.skills;

import com.badlogic.gdx.utils.Array;

public class SkillsData {

    private final Array<SkillData> skills = new Array<>();

    public SkillsData() {
        skills.add(new FireballSkillData());
        skills.add(new FreezeSkillData());
    }

    public SkillData findSkill(SkillType type) {
        for (int i = 0; i < skills.size; i++) {
            SkillData skillData = skills.get(i);
            if (type == skillData.getType()) return skillData;
        }
        // Reached when no record has the given type, for example when the type is null.
        return null;
    }

    public Array<SkillData> getSkills() {
        return skills;
    }
}
