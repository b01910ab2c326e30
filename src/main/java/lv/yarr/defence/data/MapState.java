/*
 * Lock state of a map with a string key. fromKey scans the values in order and returns null for an
 * unmatched or null key.
 */
package lv.yarr.defence.data;

public enum MapState {
    LOCKED("locked"),
    UNLOCKED("unlocked");

    public final String key;

    MapState(String key) {
        this.key = key;
    }

    public static MapState fromKey(String str) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].key.equals(str)) return values()[i];
        }

        return null;
    }
}
