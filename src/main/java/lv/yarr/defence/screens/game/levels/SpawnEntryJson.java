/*
 * One spawn: a time parsed from a JSON key and an id.
 */
package lv.yarr.defence.screens.game.levels;

public class SpawnEntryJson {
    public float time;
    public String id;
}
