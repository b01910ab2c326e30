/*
 * Poolable holder of an enemy's resistance for each damage type, owned by EnemyComponent and not
 * an Ashley component itself. getResistance picks the value that matches the given type, and reset
 * zeroes both.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.data.DamageType;

public class DamageResistance implements Pool.Poolable {

    private float commonResistance;
    private float heavyResistance;

    public void setCommonResistance(float commonResistance) {
        this.commonResistance = commonResistance;
    }

    public void setHeavyResistance(float heavyResistance) {
        this.heavyResistance = heavyResistance;
    }

    public float getResistance(DamageType type) {
        // A null type makes the enum switch throw NullPointerException; a DamageType with no case
        // here reaches the default and throws.
        switch (type) {
            case COMMON: return commonResistance;
            case HEAVY: return heavyResistance;
            default: throw new IllegalStateException("Unknown damage type: " + type);
        }
    }

    @Override
    public void reset() {
        commonResistance = 0;
        heavyResistance = 0;
    }
}
