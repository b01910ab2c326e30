/*
 * Lists the skill kinds, each with an unlock level. FIREBALL uses the no-argument constructor and
 * so gets -1, while FREEZE gets 6.
 */
package lv.yarr.defence.data.skills;

public enum SkillType {
    FIREBALL,
    FREEZE(6),
    ;

    public final int unlockLevel;

    SkillType() {
        this(-1);
    }

    SkillType(int unlockLevel) {
        this.unlockLevel = unlockLevel;
    }
}
