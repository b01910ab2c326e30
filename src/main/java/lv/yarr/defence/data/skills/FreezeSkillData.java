/*
 * Concrete skill record that binds itself to the FREEZE type at construction and adds no state.
 */
package lv.yarr.defence.data.skills;

public class FreezeSkillData extends SkillData {

    public FreezeSkillData() {
        super(SkillType.FREEZE);
    }

}
