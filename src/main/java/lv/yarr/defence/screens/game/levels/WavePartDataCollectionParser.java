/*
 * Loads the wave-part collection nested in WaveGenerator. It reads the remote config string
 * "levelData" when it is allowed and non-empty, and otherwise reads the bundled
 * data/waves/levels.json. Setting localOnly to true never touches remote config. Each call builds
 * its own Json and logs which source it used.
 */
package lv.yarr.defence.screens.game.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.screens.game.entities.controllers.WaveGenerator.WavePartDataCollectionSource;

public class WavePartDataCollectionParser {
    public static WavePartDataCollectionSource parseLevelData() {
        return parseLevelData(false);
    }

    public static WavePartDataCollectionSource parseLevelData(boolean localOnly) {
        WavePartDataCollectionSource wavePartDataCollectionSource;
        String levelJson = localOnly ? null : RemoteConst.getString("levelData");

        // A null or empty remote value uses the local file, just as localOnly does.
        if (!localOnly && levelJson != null && !levelJson.isEmpty()) {
            wavePartDataCollectionSource = new Json().fromJson(WavePartDataCollectionSource.class, levelJson);
            Gdx.app.log("LevelData", "Loaded from remote");
        } else {
            FileHandle handle = Gdx.files.internal("data/waves/levels.json");
            wavePartDataCollectionSource = new Json().fromJson(WavePartDataCollectionSource.class, handle);
            Gdx.app.log("LevelData", "Loaded from file");
        }
        return wavePartDataCollectionSource;
    }
}
