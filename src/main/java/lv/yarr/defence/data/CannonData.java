/*
 * Cannon building data carrying four upgrade levels (speed, damage, range and cartridge), each
 * starting at 0. Every setter stores the level and then calls onChange, so each level change
 * publishes a building-changed event; the getters only read.
 */
package lv.yarr.defence.data;

public class CannonData extends BuildingData {

    /**
     * These fields are package-private, so code in this package can assign them directly, which
     * skips the event the setters fire.
     */
    int speedUpgradeLvl;
    int damageUpgradeLvl;
    int rangeUpgradeLvl;
    int cartridgeUpgradeLvl;

    public CannonData() {
        super(BuildingType.CANNON);
    }

    public void setSpeedUpgradeLvl(int speedUpgradeLvl) {
        this.speedUpgradeLvl = speedUpgradeLvl;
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

    public void setCartridgeUpgradeLvl(int cartridgeUpgradeLvl) {
        this.cartridgeUpgradeLvl = cartridgeUpgradeLvl;
        onChange();
    }

    public int getSpeedUpgradeLvl() {
        return speedUpgradeLvl;
    }

    public int getRangeUpgradeLvl() {
        return rangeUpgradeLvl;
    }

    public int getCartridgeUpgradeLvl() {
        return cartridgeUpgradeLvl;
    }

    public int getDamageUpgradeLvl() {
        return damageUpgradeLvl;
    }
}
