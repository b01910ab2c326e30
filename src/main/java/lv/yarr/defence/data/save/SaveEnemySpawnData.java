/*
 * Save record for an enemy spawn, adding an hp rate that starts at 0, unlike the base record's 1.
 */
package lv.yarr.defence.data.save;

public class SaveEnemySpawnData extends SaveBuildingData {
    public float hpRate;
}
