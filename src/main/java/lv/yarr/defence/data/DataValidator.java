/*
 * Repairs a loaded map's building list in two passes. The first drops buildings standing on a
 * locked or pit tile or breaking the enemy spawn area rule; the area is computed from the land at
 * the next spawn index. The second drops buildings whose footprints overlap, using intersects for
 * the tile-by-tile test. Both passes collect buildings in toRemove and then call
 * MapData.removeBuilding.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.entities.controllers.EnemyCreationController;

public class DataValidator {

    public static void validateMap(MapData data) {
        Array<BuildingData> toRemove = new Array<>();

        // A single point object is reused for every footprint tile, so the loop creates no new
        // point per tile.
        GridPoint2 point = new GridPoint2();

        TileLayerData tiles = data.getTileLayerData();

        // Stays null when no enemy spawn is active, which switches off the spawn area checks
        // below.
        Array<GridPoint2> spawnAreaTiles = null;
        if (data.hasEnemySpawnActive()) {
            LandData ld = data.getLandsData().get(data.getNextSpawnLandIndex());
            spawnAreaTiles = new Array<>();
            EnemyCreationController.fillSpawnArea(ld, spawnAreaTiles);
        }

        // Buildings on locked or pit tiles are dropped; the enemy spawn must lie inside the spawn area,
        // every other building must lie outside of it
        for (BuildingData bd : data.getBuildings()) {
            GridArea bArea = GridArea.resolve(bd.getBuildingType());
            boolean remove = false;
            for (GridPoint2 p : bArea.getPoints()) {
                // Footprint offsets are relative to the building's origin, e.g. offset (1,0) on a
                // building at (3,4) checks tile (4,4).
                point.set(bd.x + p.x, bd.y + p.y);
                TileData t = tiles.getTile(point.x, point.y);
                if (t.isLocked() || t.isPit()) {
                    toRemove.add(bd);
                    remove = true;
                    break;
                }

                if (spawnAreaTiles != null) {
                    if (bd.getBuildingType() == BuildingType.ENEMY_SPAWN) {
                        // contains with false compares by equals, so a point with the same
                        // coordinates matches; a single footprint tile outside the area is enough
                        // to remove the spawn.
                        if (!spawnAreaTiles.contains(point, false)) {
                            toRemove.add(bd);
                            remove = true;
                            break;
                        }
                    } else {
                        for (GridPoint2 g : spawnAreaTiles) {
                            if (g.equals(point)) {
                                toRemove.add(bd);
                                remove = true;
                                break;
                            }
                        }
                        if (remove) {
                            break;
                        }
                    }
                }
            }
        }

        // Removal waits until the loop ends, so the buildings array is not changed while it is
        // being iterated.
        for (BuildingData bd : toRemove) {
            data.removeBuilding(bd, false);
        }

        toRemove.clear();

        // Overlapping buildings: the base is always kept
        for (int i = 0; i < data.getBuildings().size; i++) {
            for (int i2 = 0; i2 < data.getBuildings().size; i2++) {
                if (i == i2) continue;
                BuildingData b0 = data.getBuildings().get(i);
                if (toRemove.contains(b0, true)) continue;
                BuildingData b1 = data.getBuildings().get(i2);
                if (toRemove.contains(b1, true)) continue;
                if (intersects(b0, b1)) {
                    // The outer building of the pair is dropped, or the inner one when the outer
                    // is the base; e.g. a cannon at index i overlapping a wall at i2 drops the
                    // cannon.
                    if (b0.getBuildingType() != BuildingType.BASE) {
                        toRemove.add(b0);
                    } else {
                        toRemove.add(b1);
                    }
                }
            }
            for (BuildingData bd : toRemove) {
                data.removeBuilding(bd, false);
            }
        }
    }

    /**
     * Returns true as soon as any footprint tile of b0, shifted by its position, lands on any
     * footprint tile of b1, comparing every pair from both point lists.
     */
    private static boolean intersects(BuildingData b0, BuildingData b1) {
        GridArea a0 = GridArea.resolve(b0.getBuildingType());
        GridArea a1 = GridArea.resolve(b1.getBuildingType());

        for (int i = 0; i < a0.getPoints().size; i++) {
            for (int i2 = 0; i2 < a1.getPoints().size; i2++) {
                GridPoint2 p0 = a0.getPoints().get(i);
                GridPoint2 p1 = a1.getPoints().get(i2);
                if (b0.getX() + p0.x == b1.getX() + p1.x && b0.getY() + p0.y == b1.getY() + p1.y) {
                    return true;
                }
            }
        }
        return false;
    }
}
