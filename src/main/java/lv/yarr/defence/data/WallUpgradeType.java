/*
 * Lists wall upgrade kinds, each carrying a string key. fromKey maps a key back to its constant by
 * linear scan, and the enabled index is the constant's ordinal.
 */
package lv.yarr.defence.data;

public enum WallUpgradeType implements UpgradeType {
    ARMOR("armor");

    public final String key;

    WallUpgradeType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public static WallUpgradeType fromKey(String key) {
        WallUpgradeType[] all = values();
        for (int i = 0; i < all.length; i++) {
            WallUpgradeType type = all[i];
            if (type.key.equals(key)) {
                return type;
            }
        }
        // An unknown or null key yields null rather than an exception.
        return null;
    }

    @Override
    public int getEnabledIndex() {
        return ordinal();
    }
}
