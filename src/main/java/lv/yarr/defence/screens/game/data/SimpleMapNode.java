/*
 * A map node backed by a single tile and a single building state, answering the MapNode queries
 * directly from them. The building state starts as NONE and is replaced through setBuildingInfo.
 */
package lv.yarr.defence.screens.game.data;

import lv.yarr.defence.data.TileData;

public class SimpleMapNode extends MapNode {
    private final TileData tileData;
    private MapNodeBuildingInfo buildingInfo;

    public SimpleMapNode(int id, TileData tileData, int x, int y) {
        super(id, x, y);
        this.tileData = tileData;
        this.buildingInfo = MapNodeBuildingInfo.NONE;
    }

    @Override
    public boolean hasUnlockedPitTile () {
        return !tileData.isLocked() && tileData.isPit();
    }

    @Override
    public boolean hasLockedTile() {
        return tileData.isLocked();
    }

    @Override
    public boolean hasObstacleBuilding() {
        return buildingInfo == MapNodeBuildingInfo.OBSTACLE;
    }

    @Override
    public boolean hasBuildingPreview() {
        return buildingInfo == MapNodeBuildingInfo.BUILDING_PREVIEW;
    }

    @Override
    public boolean hasBuilding() {
        // A deactivated building still counts here, while hasBuildingActive excludes it.
        return buildingInfo == MapNodeBuildingInfo.BUILDING || buildingInfo == MapNodeBuildingInfo.BUILDING_DEACTIVATED;
    }

    @Override
    public boolean hasBuildingActive() {
        return buildingInfo == MapNodeBuildingInfo.BUILDING;
    }

    @Override
    public boolean hasNoBuilding() {
        // A BUILDING_PREVIEW counts as no building here, so a node can report both a preview and
        // no building at the same time.
        return buildingInfo == MapNodeBuildingInfo.NONE || buildingInfo == MapNodeBuildingInfo.BUILDING_PREVIEW;
    }

    public void setBuildingInfo(MapNodeBuildingInfo buildingInfo) {
        this.buildingInfo = buildingInfo;
    }
}
