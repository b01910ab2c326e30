/*
 * Concrete skill record that binds itself to the FIREBALL type at construction and adds no state.
 */
package lv.yarr.defence.data.skills;

public class FireballSkillData extends SkillData {

    public FireballSkillData() {
        super(SkillType.FIREBALL);
    }

}
