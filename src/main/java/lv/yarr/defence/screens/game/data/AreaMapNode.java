/*
 * A map node that covers several tiles. It answers the MapNode queries by scanning a list of tile
 * data and a per-tile map of building states. Tiles are appended with addTile, and building states
 * are set per tile coordinate with setBuildingInfo. Tile queries read only the tile list, building
 * queries read only the building map, and each reports whether any entry matches, so the two
 * collections are filled independently.
 */
package lv.yarr.defence.screens.game.data;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.TileData;

public class AreaMapNode extends MapNode {
    private GridArea area = GridArea.SQUARE_2x2;

    /**
     * Kept in insertion order, and grows past the initial capacity if more tiles are added.
     */
    private final Array<TileData> tiles;
    /**
     * Keyed by tile coordinates. GridPoint2 compares by value, so setting the same tileX and tileY
     * again replaces the earlier entry.
     */
    private final ObjectMap<GridPoint2, MapNodeBuildingInfo> buildingsInfo;

    public AreaMapNode(int id, int x, int y, int tileCapacity) {
        super(id, x, y);
        tiles = new Array<TileData>(tileCapacity);
        buildingsInfo = new ObjectMap<GridPoint2, MapNodeBuildingInfo>(tileCapacity);
    }

    public AreaMapNode(int id, int x, int y) {
        // Defaults to room for four tiles and four building entries.
        this(id, x, y, 4);
    }

    /**
     * Returns this node, so several tiles can be added in one chained expression.
     */
    public AreaMapNode addTile(TileData tile) {
        tiles.add(tile);
        return this;
    }

    public void setBuildingInfo(int tileX, int tileY, MapNodeBuildingInfo buildingInfo) {
        buildingsInfo.put(new GridPoint2(tileX, tileY), buildingInfo);
    }

    @Override
    public boolean hasUnlockedPitTile() {
        for (int i = 0; i < tiles.size; i++) {
            TileData tile = tiles.get(i);
            if (!tile.isLocked() && tile.isPit()) return true;
        }
        return false;
    }

    @Override
    public boolean hasLockedTile() {
        for (int i = 0; i < tiles.size; i++) {
            TileData tile = tiles.get(i);
            if (tile.isLocked()) return true;
        }
        return false;
    }

    @Override
    public boolean hasObstacleBuilding() {
        // With no building entries, this query and the other positive building queries return
        // false.
        for (MapNodeBuildingInfo buildingInfo : buildingsInfo.values()) {
            if (buildingInfo == MapNodeBuildingInfo.OBSTACLE) return true;
        }
        return false;
    }

    @Override
    public boolean hasBuildingPreview() {
        for (MapNodeBuildingInfo buildingInfo : buildingsInfo.values()) {
            if (buildingInfo == MapNodeBuildingInfo.BUILDING_PREVIEW) return true;
        }
        return false;
    }

    @Override
    public boolean hasBuilding() {
        for (MapNodeBuildingInfo buildingInfo : buildingsInfo.values()) {
            if (buildingInfo == MapNodeBuildingInfo.BUILDING
                    || buildingInfo == MapNodeBuildingInfo.BUILDING_DEACTIVATED) return true;
        }
        return false;
    }

    @Override
    public boolean hasBuildingActive() {
        for (MapNodeBuildingInfo buildingInfo : buildingsInfo.values()) {
            if (buildingInfo == MapNodeBuildingInfo.BUILDING) return true;
        }
        return false;
    }

    @Override
    public boolean hasNoBuilding() {
        // Any entry other than NONE, including BUILDING_PREVIEW, makes this false, while an empty
        // map gives true.
        for (MapNodeBuildingInfo buildingInfo : buildingsInfo.values()) {
            if (buildingInfo != MapNodeBuildingInfo.NONE) return false;
        }
        return true;
    }

    public GridArea getArea() {
        return area;
    }
}
