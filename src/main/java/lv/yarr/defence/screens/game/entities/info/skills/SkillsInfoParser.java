/*
 * Builds a SkillsInfo from the remote "skills" string, or from the bundled skills.json, then fills
 * every primitive-array copy and the type index before returning it. The remote string is used
 * only when local loading is not forced and the string is non-null and non-empty; otherwise the
 * file is read.
 */
package lv.yarr.defence.screens.game.entities.info.skills;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.screens.game.entities.info.BaseInfoParser;

public class SkillsInfoParser extends BaseInfoParser {
    private static final String TAG = SkillsInfoParser.class.getSimpleName();

    public static SkillsInfo parseInfo() {
        return parseInfo(false);
    }

    public static SkillsInfo parseInfo(boolean forceLocal) {
        // When forceLocal is true the remote lookup is skipped entirely.
        String json = forceLocal ? null : RemoteConst.getString("skills");
        SkillsInfo info;
        if (!forceLocal && json != null && !json.isEmpty()) {
            info = new Json().fromJson(SkillsInfo.class, json);
            Gdx.app.log(TAG, "Loaded from remote");
        } else {
            FileHandle config = Gdx.files.internal("data/balance/skills.json");
            info = new Json().fromJson(SkillsInfo.class, config);
            Gdx.app.log(TAG, "Loaded from file");
        }

        // Both the fireball and freeze sections must be present in the parsed JSON; a missing
        // section leaves its field null and this call fails.
        convertBaseSkillInfo(info.fireball);
        info.fireball.damageValuesFloatArray = convert(info.fireball.damageValues);

        convertBaseSkillInfo(info.freeze);
        info.freeze.powerValuesFloatArray = convert(info.freeze.powerValues);
        info.freeze.durationValuesFloatArray = convert(info.freeze.durationValues);

        // getInfo on the returned object only works after this call.
        info.initSkillsIndex();

        return info;
    }

    private static void convertBaseSkillInfo(BaseSkillInfo info) {
        info.rangeValuesFloatArray = convert(info.rangeValues);
        info.cooldownValuesFloatArray = convert(info.cooldownValues);
        info.usagesValuesIntArray = convertIntArray(info.usagesValues);
    }
}
