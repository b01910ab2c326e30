/*
 * Save record for a collateral cannon, adding damage, range and cooldown to the shared building
 * fields.
 */
package lv.yarr.defence.data.save;

public class SaveCollateralCannonData extends SaveBuildingData {
    public int damage;
    public int range;
    public int cooldown;
}
