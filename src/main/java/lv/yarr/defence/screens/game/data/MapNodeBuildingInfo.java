package lv.yarr.defence.screens.game.data;

/**
 * What occupies a map node's tile, tested by building queries.
 */
public enum MapNodeBuildingInfo {
    NONE,
    BUILDING,
    BUILDING_DEACTIVATED,
    OBSTACLE,
    WALKABLE_OBSTACLE,
    BUILDING_PREVIEW,
}
