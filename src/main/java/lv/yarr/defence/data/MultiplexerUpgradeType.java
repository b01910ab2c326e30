/*
 * A single upgrade kind with a string key. getEnabledIndex returns the ordinal, so reordering
 * constants changes the index, and fromKey returns null when no key matches.
 */
package lv.yarr.defence.data;

public enum MultiplexerUpgradeType implements UpgradeType {
    POWER("power");

    public final String key;

    MultiplexerUpgradeType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public static MultiplexerUpgradeType fromKey(String str) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].key.equals(str)) return values()[i];
        }

        return null;
    }

    @Override
    public int getEnabledIndex() {
        return ordinal();
    }
}
