package lv.yarr.defence.data;

/**
 * Harvester upgrade kinds, each with the string key used to look it up.
 */
public enum HarvesterUpgradeType implements UpgradeType{
    PRODUCTION("production"),
    CAPACITY("capacity")
    ;

    public final String key;

    HarvesterUpgradeType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Linear search over the values by key; an unknown key returns null.
     */
    public static HarvesterUpgradeType fromKey(String key) {
        for (int i = 0; i < values().length; i++) {
            HarvesterUpgradeType t = values()[i];
            if (t.key.equals(key)) {
                return t;
            }
        }
        return null;
    }

    /**
     * With no enabled flag here, the index is the ordinal: PRODUCTION is 0 and CAPACITY is 1.
     */
    @Override
    public int getEnabledIndex() {
        return ordinal();
    }
}
