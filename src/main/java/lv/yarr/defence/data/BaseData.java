/*
 * Base building data that adds a health rate, starting at 1, to the shared building state.
 */
package lv.yarr.defence.data;

public class BaseData extends BuildingData {

    private float hpRate = 1f;

    public BaseData() {
        super(BuildingType.BASE);
    }

    public void setHpRate(float hpRate) {
        this.hpRate = hpRate;
    }

    public float getHpRate() {
        return hpRate;
    }
}
