/*
 * Save record for a harvester, adding capacity and production to the shared building fields.
 */
package lv.yarr.defence.data.save;

public class SaveHarvesterData extends SaveBuildingData {
    public int capacity;
    public int production;
}
