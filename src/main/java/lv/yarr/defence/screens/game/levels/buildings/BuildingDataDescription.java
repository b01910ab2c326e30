/*
 * Reads map tiles as building ids and resolves them through the id-to-type map that the parser
 * builds from its index.
 */
package lv.yarr.defence.screens.game.levels.buildings;

import com.badlogic.gdx.utils.Array;

import java.util.Map;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.levels.MapDataDescription;

public class BuildingDataDescription extends MapDataDescription {
    private final Map<Integer, BuildingType> buildingTypeMap;

    public BuildingDataDescription(Array<Integer> data, Map<Integer, BuildingType> types) {
        super(data);
        buildingTypeMap = types;
    }

    public boolean hasBuilding(int x, int y) {
        // A nonzero cell counts only when the map holds its id, so unmapped ids, including
        // overwritten marker cells, report no building.
        return !isEmpty(x, y) && buildingTypeMap.containsKey(getItemAt(x, y));
    }

    public BuildingType getBuildingTypeAt(int x, int y) {
        // Returns null for an unmapped id, so the parser calls hasBuilding first.
        return buildingTypeMap.get(getItemAt(x, y));
    }
}
