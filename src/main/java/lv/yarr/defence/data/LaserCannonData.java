package lv.yarr.defence.data;

/**
 * Holds a laser cannon's range, damage and duration upgrade levels; each setter stores its level
 * and then calls onChange.
 */
public class LaserCannonData extends BuildingData {

    /**
     * Package-private, so same-package code can write these without triggering onChange.
     */
    int rangeUpgradeLvl;
    int damageUpgradeLvl;
    int durationUpgradeLvl;

    public LaserCannonData() {
        super(BuildingType.LASER_CANNON);
    }

    public void setDurationUpgradeLvl(int durationUpgradeLvl) {
        this.durationUpgradeLvl = durationUpgradeLvl;
        onChange();
    }

    public void setDamageUpgradeLvl(int damageUpgradeLvl) {
        this.damageUpgradeLvl = damageUpgradeLvl;
        onChange();
    }

    public void setRangeUpgradeLvl(int rangeUpgradeLvl) {
        this.rangeUpgradeLvl = rangeUpgradeLvl;
        onChange();
    }

    public int getRangeUpgradeLvl() {
        return rangeUpgradeLvl;
    }

    public int getDamageUpgradeLvl() {
        return damageUpgradeLvl;
    }

    public int getDurationUpgradeLvl() {
        return durationUpgradeLvl;
    }
}
