/*
 * Abstract base for a skill record: the type is fixed once in the constructor, and SkillsData
 * matches records by it.
 */
package lv.yarr.defence.data.skills;

public abstract class SkillData {
    private final SkillType type;

    public SkillData(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }
}
