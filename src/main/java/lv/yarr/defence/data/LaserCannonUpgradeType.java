package lv.yarr.defence.data;

/**
 * Laser cannon upgrade kinds, each with a lookup key and an enabled flag; the one-argument
 * constructor marks a value enabled.
 */
public enum LaserCannonUpgradeType implements UpgradeType{
    DURATION("duration"), DAMAGE("damage"), RANGE("range");

    public final String key;
    public final boolean enabled;

    LaserCannonUpgradeType(String key) {
        this(key, true);
    }

    LaserCannonUpgradeType(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Linear search by key; an unknown key returns null.
     */
    public static LaserCannonUpgradeType fromKey(String key) {
        for (int i = 0; i < values().length; i++) {
            LaserCannonUpgradeType t = values()[i];
            if (t.key.equals(key)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Counts the enabled values declared before this one, so a disabled value takes no slot; with
     * all three enabled, DURATION is 0, DAMAGE is 1 and RANGE is 2.
     */
    @Override
    public int getEnabledIndex() {
        int i = 0;
        for (LaserCannonUpgradeType t : values()) {
            if (t == this) return i;
            if (t.enabled) i++;
        }
        throw new RuntimeException("CannonUpgradeType value not found");
    }
}
