package lv.yarr.defence.data;

/**
 * Describes one land strip: a fixed height, a starting height, and an optional enemy spawn with
 * its index, hit points and coin and gem rewards.
 */
public class LandData {

    private final int height;
    private int startingHeight;
    private boolean hasSpawn;
    /**
     * Stays -1 until setHasSpawn stores a real index.
     */
    private int spawnIndex = -1;
    private int spawnHp;

    /**
     * Both rewards stay 0 until set, independent of setHasSpawn.
     */
    private double spawnCoinReward;
    private double spawnGemReward;

    public LandData(int height, int startingHeight) {
        this.height = height;
        this.startingHeight = startingHeight;
    }

    /**
     * Sets the index, hit points and flag together; nothing here sets hasSpawn back to false.
     */
    public void setHasSpawn(int index, int baseHp) {
        this.spawnIndex = index;
        this.spawnHp = baseHp;
        this.hasSpawn = true;
    }

    public int getHeight() {
        return height;
    }

    public int getStartingHeight() {
        return startingHeight;
    }

    public boolean hasSpawn() {
        return hasSpawn;
    }

    public int getSpawnIndex() {
        return spawnIndex;
    }

    public int getSpawnHp() {
        return spawnHp;
    }

    public double getSpawnCoinReward() {
        return spawnCoinReward;
    }

    public void setSpawnCoinReward(double spawnCoinReward) {
        this.spawnCoinReward = spawnCoinReward;
    }

    public double getSpawnGemReward() {
        return spawnGemReward;
    }

    public void setSpawnGemReward(double spawnGemReward) {
        this.spawnGemReward = spawnGemReward;
    }
}
