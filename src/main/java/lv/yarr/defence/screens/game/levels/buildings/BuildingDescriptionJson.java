/*
 * One index entry that pairs a numeric tile id with a building type name.
 */
package lv.yarr.defence.screens.game.levels.buildings;

public class BuildingDescriptionJson {
    public int id;
    public String type;
}
