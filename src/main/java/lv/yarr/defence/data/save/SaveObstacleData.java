/*
 * Save record for an obstacle; it adds nothing to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveObstacleData extends SaveBuildingData {
}
