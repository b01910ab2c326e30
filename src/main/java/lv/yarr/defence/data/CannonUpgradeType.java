/*
 * Cannon upgrade kinds looked up by string key, with CARTRIDGE flagged as disabled.
 */
package lv.yarr.defence.data;

public enum CannonUpgradeType implements UpgradeType {
    SPEED("speed"),
    CARTRIDGE("cartridge", false),
    DAMAGE("damage"),
    RANGE("range");

    public final String key;
    public final boolean enabled;

    CannonUpgradeType(String key){
        this(key, true);
    }

    CannonUpgradeType(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Linear scan by key; an unknown or null key returns null.
     */
    public static CannonUpgradeType fromKey(String key) {
        for (int i = 0; i < CannonUpgradeType.values().length; i++) {
            CannonUpgradeType v = CannonUpgradeType.values()[i];
            if (v.key.equals(key)) return v;
        }

        return null;
    }

    @Override
    public int getEnabledIndex() {
        int i = 0;
        for (CannonUpgradeType v : CannonUpgradeType.values()) {
            if (v == this) return i;
            if (v.enabled) i++;
        }

        // Not reached, since every constant appears in values().
        throw new RuntimeException("CannonUpgradeType value not found");
    }
}
