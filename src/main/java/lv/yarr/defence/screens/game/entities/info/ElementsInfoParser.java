/*
 * Loads ElementsInfo from the remote config key "elementsPerLevel". When forced, or when that
 * value is null or empty, it reads the bundled elements rewards file instead. Unlike the buildings
 * parser it computes no derived values and returns the parsed object as is.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;

/**
 * {@link #parseInfo()} - load elements from json, returns {@link ElementsInfo}.
 */
public class ElementsInfoParser extends BaseInfoParser {

    private static final String TAG = ElementsInfoParser.class.getSimpleName();

    public static ElementsInfo parseInfo() {
        return parseInfo(false);
    }

    /**
     * force true skips the remote lookup entirely.
     */
    public static ElementsInfo parseInfo(boolean force) {
        ElementsInfo info;
        String str = force ? null : RemoteConst.getString("elementsPerLevel");
        if (force || str == null || str.isEmpty()) {
            FileHandle balanceFile = Gdx.files.internal("data/balance/elements_rewards.json");
            info = new Json().fromJson(ElementsInfo.class, balanceFile);
            Gdx.app.log(TAG, "Elements per level loaded from file");
        } else {
            info = new Json().fromJson(ElementsInfo.class, str);
            Gdx.app.log(TAG, "Elements per level loaded from remote");
        }
        return info;
    }
}
