/*
 * Freeze cannon upgrade kinds; POWER's key is damage, so fromKey("damage") returns POWER.
 */
package lv.yarr.defence.data;

public enum FreezeCannonUpgradeType implements UpgradeType {
    SPEED("speed"),
    RANGE("range"),
    POWER("damage");

    public final String key;

    FreezeCannonUpgradeType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Linear search by key; a null or unknown key gives null.
     */
    public static FreezeCannonUpgradeType fromKey(String key) {
        for (int i = 0; i < FreezeCannonUpgradeType.values().length; i++) {
            FreezeCannonUpgradeType v = FreezeCannonUpgradeType.values()[i];
            if (v.key.equals(key)) return v;
        }

        return null;
    }

    @Override
    public int getEnabledIndex() {
        return ordinal();
    }
}
