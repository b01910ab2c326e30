/*
 * Damage multiplexer data with a single power upgrade level; setting it calls onChange to publish
 * a building-changed event.
 */
package lv.yarr.defence.data;

public class DamageMultiplexerData extends BuildingData {

    int powerUpgradeLvl;

    public DamageMultiplexerData() {
        super(BuildingType.DAMAGE_MULTIPLEXER);
    }

    public void setPowerUpgradeLvl(int lvl) {
        powerUpgradeLvl = lvl;
        onChange();
    }

    public int getPowerUpgradeLvl() {
        return powerUpgradeLvl;
    }
}
