/*
 * Enemy spawn building data carrying an index, a health rate and coin and gem rewards. Unlike the
 * base's rate, hpRate starts at 0 here, and none of these setters calls onChange, so changes
 * publish no event.
 */
package lv.yarr.defence.data;

public class EnemySpawnData extends BuildingData {

    private int index;

    private float hpRate;

    private double coinsReward, gemReward;

    public EnemySpawnData() {
        super(BuildingType.ENEMY_SPAWN);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHpRate(float hpRate) {
        this.hpRate = hpRate;
    }

    public float getHpRate() {
        return hpRate;
    }

    public int getIndex() {
        return index;
    }

    public double getCoinsReward() {
        return coinsReward;
    }

    public void setCoinsReward(double coinsReward) {
        this.coinsReward = coinsReward;
    }

    public double getGemReward() {
        return gemReward;
    }

    public void setGemReward(double gemReward) {
        this.gemReward = gemReward;
    }
}
