/*
 * Upgrade kinds for the collateral cannon, each with a string key used for lookup.
 */
package lv.yarr.defence.data;

public enum CollateralCannonUpgradeType implements UpgradeType {
    DAMAGE("damage"),
    COOLDOWN("cooldown"),
    RANGE("range");

    public final String key;

    CollateralCannonUpgradeType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the first value whose key matches, or null when none does.
     */
    public static CollateralCannonUpgradeType fromKey(String key) {
        for (int i = 0; i < CollateralCannonUpgradeType.values().length; i++) {
            CollateralCannonUpgradeType v = CollateralCannonUpgradeType.values()[i];
            if (v.key.equals(key)) return v;
        }

        return null;
    }

    @Override
    public int getEnabledIndex() {
        return ordinal();
    }
}
