/*
 * Pooled spawn record. reset restores one enemy, hp rate 1 and time -1, and clears the reused
 * description in place.
 */
package lv.yarr.defence.screens.game.levels.enemies;

import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.entities.EnemyDescription;

public class SpawnEntry implements Pool.Poolable {
    public float time;
    public int amount;
    public float hpRate;
    public final EnemyDescription description;

    public SpawnEntry() {
        description = new EnemyDescription();
    }

    @Override
    public void reset() {
        amount = 1;
        hpRate = 1f;
        time = -1f;
        description.reset();
    }
}
