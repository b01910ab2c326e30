/*
 * Collateral cannon data with damage, range and cooldown upgrade levels, each starting at 0; each
 * setter stores its level and calls onChange to publish a building-changed event.
 */
package lv.yarr.defence.data;

public class CollateralCannonData extends BuildingData {

    int damageUpgradeLvl, rangeUpgradeLvl, cooldownUpgradeLvl;

    public CollateralCannonData() {
        super(BuildingType.COLLATERAL_CANNON);
    }

    /**
     * Writes damageUpgradeLvl; the Dmg accessor names map to that field.
     */
    public void setDmgUpgradeLvl(int val) {
        damageUpgradeLvl = val;
        onChange();
    }

    public int getDmgUpgradeLvl() {
        return damageUpgradeLvl;
    }

    public void setRangeUpgradeLvl(int val) {
        rangeUpgradeLvl = val;
        onChange();
    }

    public int getRangeUpgradeLvl() {
        return rangeUpgradeLvl;
    }

    public void setCooldownUpgradeLvl(int val) {
        cooldownUpgradeLvl = val;
        onChange();
    }

    public int getCooldownUpgradeLvl() {
        return cooldownUpgradeLvl;
    }
}
