/*
 * Converts the three wall building types to the string keys used in saves, and converts those keys
 * back. Any other input throws IllegalStateException, so only walls may pass through here.
 */
package lv.yarr.defence.data.save;

import lv.yarr.defence.data.BuildingType;

public class SaveWallType {

    private static final String WALL_2x2 = "wall2x2";
    private static final String WALL_1x2 = "wall1x2";
    private static final String WALL_2x1 = "wall2x1";

    /**
     * Maps a wall type to its key; for example, WALL_1x2 gives "wall1x2". A null type throws
     * NullPointerException from the switch.
     */
    public static String resolveKey(BuildingType buildingType) {
        switch(buildingType) {
            case WALL_2x2: return WALL_2x2;
            case WALL_1x2: return WALL_1x2;
            case WALL_2x1: return WALL_2x1;
            default:
                throw new IllegalStateException("Seems like it's not a wall: " + buildingType);
        }
    }

    /**
     * Reverses resolveKey, so a key it produced gives back the same type. Matching is exact and
     * case-sensitive, and a null key throws NullPointerException from the switch.
     */
    public static BuildingType resolveType(String key) {
        switch(key) {
            case WALL_2x2: return BuildingType.WALL_2x2;
            case WALL_1x2: return BuildingType.WALL_1x2;
            case WALL_2x1: return BuildingType.WALL_2x1;
            default:
                throw new IllegalStateException("Seems like it's not a wall: " + key);
        }
    }

}
