/*
 * Save record for a wall, adding armor and the wall type as a string key.
 */
package lv.yarr.defence.data.save;

public class SaveWallData extends SaveBuildingData {
    public int armor;

    public String wallType;
}
