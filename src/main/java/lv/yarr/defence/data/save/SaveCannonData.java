/*
 * Save record for a cannon, adding damage, range, speed and cartridge to the shared building
 * fields.
 */
package lv.yarr.defence.data.save;

public class SaveCannonData extends SaveBuildingData {
    public int damage;
    public int range;
    public int speed;
    public int cartridge;
}
