/*
 * Save record for the base building, adding an hp rate that starts at 1.
 */
package lv.yarr.defence.data.save;

public class SaveBaseData extends SaveBuildingData {
    public float hpRate = 1f;
}
