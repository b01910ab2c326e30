/*
 * Holds the spawn entries that LevelParser reads from a level file.
 */
package lv.yarr.defence.screens.game.levels;

import com.badlogic.gdx.utils.Array;

public class LevelDescription {
    public Array<SpawnEntryJson> spawnEntries;
}
