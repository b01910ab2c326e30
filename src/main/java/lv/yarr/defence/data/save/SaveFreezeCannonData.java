/*
 * Save record for a freeze cannon, adding range, power and speed to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveFreezeCannonData extends SaveBuildingData {
    public int range;
    public int power;
    public int speed;
}
