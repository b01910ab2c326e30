/*
 * Mutable holder for a list of enemy descriptions, each with a count, plus one spawn delay; the
 * creeps array is final, so callers fill or clear it but cannot replace it.
 */
package lv.yarr.defence.screens.game.entities.data;

import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.entities.EnemyDescription;

public class NewWaveGenerationData {
    public final Array<CreepInfo> creeps = new Array<>();

    public float spawnDelay;

    public static class CreepInfo {
        public final EnemyDescription description;
        /**
         * Not final, so a count can be changed after the entry has been added to creeps.
         */
        public int amount;

        public CreepInfo(EnemyDescription description, int amount) {
            this.description = description;
            this.amount = amount;
        }
    }
}
