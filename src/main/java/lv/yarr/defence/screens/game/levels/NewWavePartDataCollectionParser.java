/*
 * Loads the new wave-part collection. The remote config string under "newLevelData" is preferred,
 * and the bundled data/waves/new_levels.json is the fallback. The overload with no arguments
 * allows the remote source, while passing true skips the remote lookup. Both sources are read by a
 * fresh Json into the same type, and a log line records which one was used.
 */
package lv.yarr.defence.screens.game.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.screens.game.entities.data.NewWavePartDataCollectionSource;

public class NewWavePartDataCollectionParser {
    public static NewWavePartDataCollectionSource parseLevelData() {
        return parseLevelData(false);
    }

    public static NewWavePartDataCollectionSource parseLevelData(boolean localOnly) {
        NewWavePartDataCollectionSource newWavePartDataCollectionSource;
        String levelJson = localOnly ? null : RemoteConst.getString("newLevelData");

        // Remote text that is null or empty also falls back to the file.
        if (!localOnly && levelJson != null && !levelJson.isEmpty()) {
            newWavePartDataCollectionSource = new Json().fromJson(NewWavePartDataCollectionSource.class, levelJson);
            Gdx.app.log("NewLevelData", "Loaded from remote");
        } else {
            FileHandle handle = Gdx.files.internal("data/waves/new_levels.json");
            newWavePartDataCollectionSource = new Json().fromJson(NewWavePartDataCollectionSource.class, handle);
            Gdx.app.log("NewLevelData", "Loaded from file");
        }
        return newWavePartDataCollectionSource;
    }
}
