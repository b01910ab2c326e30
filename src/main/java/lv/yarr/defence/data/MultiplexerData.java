/*
 * Multiplexer building data with a power upgrade level. The setter calls the inherited onChange
 * after storing; direct writes to the field skip that call.
 */
package lv.yarr.defence.data;

public class MultiplexerData extends BuildingData {
    int powerUpgradeLvl;

    public MultiplexerData() {
        super(BuildingType.MULTIPLEXER);
    }

    public void setPowerUpgradeLvl(int lvl) {
        this.powerUpgradeLvl = lvl;
        onChange();
    }

    public int getPowerUpgradeLvl() {
        return powerUpgradeLvl;
    }
}
