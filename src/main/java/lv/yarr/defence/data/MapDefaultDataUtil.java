/*
 * Builds a fresh MapData for a MapType and holds per-type constants. createMapData reads the
 * type's lands JSON and sums the land heights to size the tile layer parsed from the "map_" + key
 * description. It unlocks only COMMON. Buildings are loaded afterwards through
 * createDefaultBuildings or loadBuildingsMap, which need that tile layer to sort buildings by
 * playable height.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import lv.yarr.defence.data.desc.LandDescription;
import lv.yarr.defence.screens.game.levels.buildings.BuildingDescriptionParser;
import lv.yarr.defence.screens.game.levels.tiles.TilesDataDescriptionParser;

public class MapDefaultDataUtil {

    /**
     * A MapType constant without a case falls through to the exception after the switch; the two
     * lookups below work the same way.
     */
    public static double getStartingCoins(MapType mapType) {
        switch (mapType) {
            case COMMON:
                return 40.0;
            case LAVA:
            case DESERT:
            case ICE:
                return 50.0;
            case ALIEN:
                return 50.0;
        }

        throw new IllegalStateException("Unknown map type: " + mapType);
    }

    public static int getPortalsAmountToUnlock(MapType mapType) {
        switch (mapType) {
            case COMMON:
                return 0;
            case LAVA:
                return 2;
            case DESERT:
                return 3;
            case ICE:
                return 6;
            case ALIEN:
                return 12;
        }

        throw new IllegalStateException("Unknown map type: " + mapType);
    }

    public static int getElementsForPortal(MapType mapType) {
        switch (mapType) {
            case COMMON:
                return 250;
            case LAVA:
                return 500;
            case DESERT:
                return 750;
            case ICE:
                return 1000;
            case ALIEN:
                return 1250;
        }

        throw new IllegalStateException("Unknown map type: " + mapType);
    }

    public static MapData createMapData(MapType mapType) {
        MapData ret = new MapData(mapType);

        // The first land is placed at offset 12; the height below is the sum of the land heights
        // alone.
        ret.landsData = parseLandsData(mapType, 12);

        int height = calculateLandsHeight(ret.landsData);

        String tilesDescriptionFilePrefix = "map_" + mapType.key;
        ret.tileLayerData = new TilesDataDescriptionParser().parseTileLayerData(tilesDescriptionFilePrefix, height);

        // Every other type keeps the LOCKED default from MapData.
        if (mapType == MapType.COMMON) {
            ret.state = MapState.UNLOCKED;
        }
        return ret;
    }

    private static int calculateLandsHeight(Array<LandData> lands) {
        int height = 0;
        for (LandData l : lands) {
            height += l.getHeight();
        }
        return height;
    }

    /**
     * Builds one LandData per entry of data/lands/lands_<key>.json, passing a running sum that
     * starts at initialLandHeight. A start of 12 with heights 8 and 10 gives LandData(8, 12), then
     * LandData(10, 20).
     */
    private static Array<LandData> parseLandsData(MapType mapType, int initialLandHeight) {
        Array<LandData> ret = new Array<LandData>();

        Json json = new Json();
        Array<LandDescription> landDescriptions = json.fromJson(Array.class, LandDescription.class, Gdx.files.internal("data/lands/lands_" + mapType.key + ".json"));

        int currentHeight = initialLandHeight;

        for (LandDescription description : landDescriptions) {
            LandData data = new LandData(description.height, currentHeight);
            currentHeight += data.getHeight();

            // A negative spawnIndex means no spawn. A spawn's hp is raised to at least 1 and
            // written back into the description.
            if (description.spawnIndex >= 0) {
                description.spawnHp = Math.max(1, description.spawnHp);
                data.setHasSpawn(description.spawnIndex, description.spawnHp);
            }

            // Rewards are set on every land, with or without a spawn.
            data.setSpawnCoinReward(description.coins);
            data.setSpawnGemReward(description.gems);

            ret.add(data);
        }

        return ret;
    }

    public static void createDefaultBuildings(MapData mapData) {
        loadBuildingsMap(mapData, true);
    }

    public static void loadBuildingsMap(MapData mapData) {
        loadBuildingsMap(mapData, false);
    }

    /**
     * With instantlyAdd true, buildings already inside the playable height are added and fire
     * events; with false they are left out. In both cases the rest are queued for exploration.
     */
    private static void loadBuildingsMap(MapData mapData, boolean instantlyAdd) {
        BuildingDescriptionParser parser = new BuildingDescriptionParser();
        String mapBuildingFile = "map_" + mapData.getType().key;
        Array<BuildingData> buildings = parser.parseBuildingMapFile(mapBuildingFile);

        mapData.setBuildingMap(buildings, instantlyAdd);
    }

}
