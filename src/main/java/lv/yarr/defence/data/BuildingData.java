/*
 * Holds the state every placed building shares: grid position, money spent, upgrade flags, and the
 * timing of a deactivation and of an upgrade in progress. Subclasses fix the building type through
 * the constructor and add their own upgrade levels. Setters that should notify listeners call
 * onChange, which publishes a BuildingDataChangedEvent on the app's event bus.
 */
package lv.yarr.defence.data;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.BuildingDataChangedEvent;

public abstract class BuildingData {

    int x, y;

    boolean hasUpgrades, isFree;
    double moneySpendOn;

    long deactivationStart = 0L;
    float deactivationTime = 0f;

    UpgradeType currentUpgrade;
    long upgradeStart = 0L;
    float upgradeTime = 0f;

    private final BuildingType buildingType;

    protected BuildingData(BuildingType buildingType) {
        this.buildingType = buildingType;
    }

    /**
     * Fills the position and spending fields in one call and returns this so creation can be
     * chained, e.g. new CannonData().init(3, 4, 100, false, false).
     */
    public BuildingData init(int x, int y, double moneySpendOn, boolean hasUpgrades, boolean isFree) {
        this.x = x;
        this.y = y;
        this.moneySpendOn = moneySpendOn;
        this.hasUpgrades = hasUpgrades;
        this.isFree = isFree;

        return this;
    }

    /**
     * Adds to the total spent and marks the building as upgraded, so after any call hasUpgrades is
     * true, even when val is 0.
     */
    public void addMoneySpendOn(double val) {
        this.moneySpendOn += val;
        this.hasUpgrades = true;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public BuildingType getBuildingType() {
        return buildingType;
    }

    public double getMoneySpendOn() {
        return moneySpendOn;
    }

    protected void onChange() {
        BuildingDataChangedEvent.dispatch(App.inst().getEvents(), this);
    }

    public boolean isHasUpgrades() {
        return hasUpgrades;
    }

    public boolean isFree() {
        return isFree;
    }

    public long getDeactivationStart() {
        return deactivationStart;
    }

    public void setDeactivationStart(long deactivationStart) {
        this.deactivationStart = deactivationStart;
    }

    public float getDeactivationTime() {
        return deactivationTime;
    }

    public void setDeactivationTime(float deactivationTime) {
        this.deactivationTime = deactivationTime;
    }

    /**
     * Among the setters in this class only this one calls onChange; position, deactivation and
     * upgrade timing changes publish no event.
     */
    public void setCurrentUpgrade(UpgradeType upgradeType) {
        this.currentUpgrade = upgradeType;
        onChange();
    }

    public void setUpgradeStart(long upgradeStart) {
        this.upgradeStart = upgradeStart;
    }

    public long getUpgradeStart() {
        return upgradeStart;
    }


    public void setUpgradeTime(float upgradeTime) {
        this.upgradeTime = upgradeTime;
    }


    public float getUpgradeTime() {
        return upgradeTime;
    }

    public UpgradeType getCurrentUpgrade() {
        return currentUpgrade;
    }
}
