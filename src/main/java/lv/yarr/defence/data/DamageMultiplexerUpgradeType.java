/*
 * The damage multiplexer's only upgrade kind, POWER, with the key power.
 */
package lv.yarr.defence.data;

public enum DamageMultiplexerUpgradeType implements UpgradeType {
    POWER("power");

    public final String key;

    DamageMultiplexerUpgradeType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns POWER for the key power and null for any other key, including null.
     */
    public static DamageMultiplexerUpgradeType fromKey(String key) {
        for (int i = 0; i < DamageMultiplexerUpgradeType.values().length; i++) {
            DamageMultiplexerUpgradeType v = DamageMultiplexerUpgradeType.values()[i];
            if (v.key.equals(key)) return v;
        }

        return null;
    }

    @Override
    public int getEnabledIndex() {
        return ordinal();
    }
}
