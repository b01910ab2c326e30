/*
 * Mutable holder for one wave part: creep entries, a delay, an array of spawn delays and an int
 * patterns array, alongside two int constants 0 and 1.
 */
package lv.yarr.defence.screens.game.entities.data;

import com.badlogic.gdx.utils.Array;

public class NewWavePartData {
    public static final int PATTERN_A = 0;
    public static final int PATTERN_B = 1;

    public Array<NewWaveCreepData> creeps;
    public float delay;
    public float[] spawnDelays;
    public int[] patterns;

}
