/*
 * Holds lists of element reward settings for each map type, parsed from JSON; getByMapType picks
 * the list for a given map type.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.data.MapType;

public class ElementsInfo {
    public Array<ElementsMapInfo> common;
    public Array<ElementsMapInfo> obstacle;
    public Array<ElementsMapInfo> desert;
    public Array<ElementsMapInfo> ice;
    public Array<ElementsMapInfo> alien;

    public Array<ElementsMapInfo> getByMapType(MapType mapType) {
        switch (mapType) {
            case COMMON: return common;
            // LAVA maps read the obstacle list rather than a list named after the map type.
            case LAVA:   return obstacle;
            case DESERT: return desert;
            case ICE:    return ice;
            case ALIEN:  return alien;
            default:
                // Reached for any MapType constant not handled above; a null mapType throws
                // NullPointerException at the switch instead.
                throw new IllegalStateException("Unexpected value: " + mapType);
        }
    }
}
