/*
 * Building data of type OBSTACLE, with no state beyond BuildingData.
 */
package lv.yarr.defence.data;

public class ObstacleData extends BuildingData {

    public ObstacleData() {
        super(BuildingType.OBSTACLE);
    }
}
