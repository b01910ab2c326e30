/*
 * Plain data holder with public fields; defaults are spawnIndex -1, zero coins and gems, and
 * height 4.
 */
package lv.yarr.defence.data.desc;

public class LandDescription {
    public int spawnIndex = -1;
    public double coins = 0.0;
    public double gems = 0.0;
    public int height = 4;
    public int spawnHp;
}
