/*
 * Abstract save record that every building save extends: grid position, flags, deactivation and
 * upgrade timing, and money kept as a string.
 */
package lv.yarr.defence.data.save;

public abstract class SaveBuildingData {
    public int x, y;
    public boolean isFree;
    public boolean hasUpgrades;

    public long deactivationStart;
    public float deactivationTime;

    public String currentUpgrade;
    public long upgradeStart;
    public float upgradeTime;

    public String money;
}
