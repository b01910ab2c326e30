/*
 * Turns a building map file into BuildingData objects. The constructor reads the index once,
 * mapping tile ids to BuildingType, and parseBuildingMapFile reuses that map for every map file.
 * The scan runs from the highest row down and left to right. Each building found is created by
 * type and placed at its cell, and the cells it covers are then overwritten with TILE_READ, so the
 * rest of a multi-cell building is not read again as another building. The description reads this
 * same array, so the marking takes effect during the scan.
 */
package lv.yarr.defence.screens.game.levels.buildings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.defence.data.BaseData;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.ObstacleData;
import lv.yarr.defence.data.WallData;

public class BuildingDescriptionParser {
    /**
     * Marker for consumed cells. It is nonzero, so it is skipped only while the index maps no
     * building to -2.
     */
    private static final int TILE_READ = -2;

    private final Map<Integer, BuildingType> buildingTypesMap;

    public BuildingDescriptionParser() {
        buildingTypesMap = parseDescriptions("data/map/index_buildings.json");
    }

    private static Map<Integer, BuildingType> parseDescriptions(String indexFilePath) {
        FileHandle localDefaultFile = Gdx.files.internal(indexFilePath);
        Array<BuildingDescriptionJson> buildingDescriptions = new Json().fromJson(Array.class, BuildingDescriptionJson.class, localDefaultFile);

        Map<Integer, BuildingType> buildingTypesMap = new HashMap<>();
        for (BuildingDescriptionJson buildingDescription : buildingDescriptions) {
            try {
                // valueOf throws both for a name matching no constant and for a null name, and the
                // catch drops such entries. A repeated id keeps the later entry.
                BuildingType type = BuildingType.valueOf(buildingDescription.type);
                buildingTypesMap.put(buildingDescription.id, type);
            } catch (Exception e) {
                // Unknown building types are skipped
            }
        }
        return buildingTypesMap;
    }

    public Array<BuildingData> parseBuildingMapFile(String buildingMapFilePath) {
        Array<BuildingData> result = new Array<>();

        // A path argument p reads data/map/p.json.
        FileHandle localLevelFile = Gdx.files.internal("data/map/" + buildingMapFilePath + ".json");
        Array<Integer> data = new Json().fromJson(Array.class, Integer.class, localLevelFile);
        BuildingDataDescription description = new BuildingDataDescription(data, buildingTypesMap);

        for (int y = description.height - 1; y >= 0; y--) {
            for (int x = 0; x < description.width; x++) {
                if (description.hasBuilding(x, y)) {
                    BuildingType type = description.getBuildingTypeAt(x, y);
                    BuildingData buildingData = createDataByType(type);
                    // Each building is anchored at its scanned cell, with the remaining init
                    // arguments fixed to 0, false, false.
                    result.add(buildingData.init(x, y, 0, false, false));
                    markValuesAsRead(data, x, y, GridArea.resolve(buildingData.getBuildingType()));
                }
            }
        }
        return result;
    }

    private void markValuesAsRead(Array<Integer> data, int x, int y, GridArea size) {
        int width = size.width();
        int height = size.height();
        for (int ix = x; ix < x + width; ix++) {
            // Marks width columns to the right and height rows downward from the anchor, which
            // fits a scan that reaches a building's highest row first. For example, a 2x2 area at
            // (3,5) overwrites indices 73, 74, 59 and 60, using row*14+column to match the grid
            // width.
            for (int iy = y; iy > y - height; iy--) {
                data.set(iy * 14 + ix, TILE_READ);
            }
        }
    }

    private BuildingData createDataByType(BuildingType type) {
        BuildingData buildingData;
        // Each listed type yields a fresh data object, and both wall orientations use WallData
        // while keeping their own type. Any other type throws IllegalArgumentException, which
        // aborts the whole map parse.
        switch (type) {
            case BASE:
                buildingData = new BaseData();
                break;
            case WALL_1x2:
                buildingData = new WallData(BuildingType.WALL_1x2);
                break;
            case WALL_2x1:
                buildingData = new WallData(BuildingType.WALL_2x1);
                break;
            case CANNON:
                buildingData = new CannonData();
                break;
            case FREEZE_CANNON:
                buildingData = new FreezeCannonData();
                break;
            case HARVESTER:
                buildingData = new HarvesterData();
                break;
            case OBSTACLE:
                buildingData = new ObstacleData();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return buildingData;
    }
}
