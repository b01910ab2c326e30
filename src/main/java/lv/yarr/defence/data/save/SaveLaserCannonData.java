/*
 * Save record for a laser cannon, adding damage, range and duration to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveLaserCannonData extends SaveBuildingData {
    public int damage;
    public int range;
    public int duration;
}
