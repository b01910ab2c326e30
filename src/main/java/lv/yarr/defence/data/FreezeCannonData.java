/*
 * Freeze cannon data with speed, range and power upgrade levels, all starting at 0. Each setter
 * stores its level and then calls onChange, publishing a building-changed event for listeners. The
 * fields are package-private and can also be set directly, which skips that event.
 */
package lv.yarr.defence.data;

public class FreezeCannonData extends BuildingData {

    int speedUpgradeLvl, rangeUpgradeLvl, powerUpgradeLvl;

    public FreezeCannonData() {
        super(BuildingType.FREEZE_CANNON);
    }

    public void setSpeedUpgradeLvl(int speedUpgradeLvl) {
        this.speedUpgradeLvl = speedUpgradeLvl;
        onChange();
    }

    public void setRangeUpgradeLvl(int rangeUpgradeLvl) {
        this.rangeUpgradeLvl = rangeUpgradeLvl;
        onChange();
    }

    public void setPowerUpgradeLvl(int powerUpgradeLvl) {
        this.powerUpgradeLvl = powerUpgradeLvl;
        onChange();
    }

    public int getSpeedUpgradeLvl() {
        return speedUpgradeLvl;
    }

    public int getRangeUpgradeLvl() {
        return rangeUpgradeLvl;
    }

    public int getPowerUpgradeLvl() {
        return powerUpgradeLvl;
    }
}
