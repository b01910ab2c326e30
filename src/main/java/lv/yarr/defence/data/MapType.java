/*
 * Each map type carries a key, a resources prefix and two colours parsed from hex strings.
 * MapDefaultDataUtil builds file names from the key ("map_" + key and lands_<key>.json). fromKey
 * matches the key exactly and returns null when nothing matches.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.graphics.Color;

public enum MapType {
    COMMON("common", "island-common-", Color.valueOf("29d1f3"), Color.valueOf("307594")),
    LAVA("obstacle", "island-lava-", Color.valueOf("fc6900"), Color.valueOf("E24739")),
    DESERT("desert", "island-desert-", Color.valueOf("ffe6ba"), Color.valueOf("715937")),
    ICE("ice", "island-ice-", Color.valueOf("fafafa"), Color.valueOf("49D4E4")),
    ALIEN("alien", "island-alien-", Color.valueOf("00dba9"), Color.valueOf("D05BD2"));

    public final String key;
    public final String resourcesPrefix;
    public final Color clearColor;
    public final Color lockedLandLabelColor;

    MapType(String key, String resourcesPrefix, Color clearColor, Color lockedLandLabelColor) {
        this.key = key;
        this.resourcesPrefix = resourcesPrefix;
        this.clearColor = clearColor;
        this.lockedLandLabelColor = lockedLandLabelColor;
    }

    public static MapType fromKey(String str) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].key.equals(str)) return values()[i];
        }

        return null;
    }
}
