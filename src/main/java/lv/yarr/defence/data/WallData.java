/*
 * Wall building data with an armor upgrade level; each set calls the inherited onChange.
 */
package lv.yarr.defence.data;

public class WallData extends BuildingData {
    int armorUpgradeLvl;

    public WallData(BuildingType type) {
        super(type);
    }

    public void setArmorUpgradeLvl(int armorUpgradeLvl) {
        this.armorUpgradeLvl = armorUpgradeLvl;
        onChange();
    }

    public int getArmorUpgradeLvl() {
        return armorUpgradeLvl;
    }
}
