/*
 * Save record for a rocket cannon, adding damage, range and speed to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveRocketCannonData extends SaveBuildingData {
    public int damage;
    public int range;
    public int speed;
}
