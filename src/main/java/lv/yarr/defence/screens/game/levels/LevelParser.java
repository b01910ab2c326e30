/*
 * Loads a numbered level description from an internal JSON file, and levelExists can check for
 * that file before parsing. One Json instance is built per parser with a custom reader for
 * SpawnEntryJson, so every entry in the file's spawnEntries array passes through
 * SpawnEntrySerializer.
 */
package lv.yarr.defence.screens.game.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Locale;

public class LevelParser {
    private static final String BASE_PATH = "data/waves/level";
    private static final String EXTENSION = ".json";
    private static final String LEVEL_NUMBER_FORMAT = "%03d";

    private final Json json;

    public LevelParser() {
        json = new Json();
        json.setSerializer(SpawnEntryJson.class, new SpawnEntrySerializer());
    }

    public LevelDescription parse(int levelNumber) {
        return json.fromJson(LevelDescription.class, getLevelFile(levelNumber));
    }

    public static boolean levelExists(int levelNumber) {
        return getLevelFile(levelNumber).exists();
    }

    private static FileHandle getLevelFile(int levelNumber) {
        return Gdx.files.internal(getName(levelNumber));
    }

    private static String getName(int levelNumber) {
        // Level 7 gives data/waves/level007.json. Locale.ROOT keeps the zero-padded digits ASCII,
        // and numbers above 999 just get wider.
        return BASE_PATH + String.format(Locale.ROOT, LEVEL_NUMBER_FORMAT, levelNumber) + EXTENSION;
    }

    private class SpawnEntrySerializer extends Json.ReadOnlySerializer<SpawnEntryJson> {
        @Override
        public SpawnEntryJson read(Json json, JsonValue jsonData, Class type) {
            // Only the first key of the entry object is read: its name is parsed as the time and
            // its value becomes the id, so {"2.5":"a"} gives time 2.5 and id "a". A key that is
            // not a number makes parseFloat throw.
            final JsonValue valueAt = jsonData.child();
            final SpawnEntryJson entry = new SpawnEntryJson();
            entry.time = Float.parseFloat(valueAt.name());
            entry.id = valueAt.asString();
            return entry;
        }
    }
}
