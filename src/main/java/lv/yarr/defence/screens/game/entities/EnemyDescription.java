/*
 * Holds one enemy's stats as a Pool.Poolable: base values plus three boost multipliers that start
 * at 1. copy transfers the base stats and vulnerability but never the boost rates. reset restores
 * only the boost rates, so pooled instances keep their base stats until the next copy. test builds
 * a fixed sample with vulnerability 0.5.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.entities.components.EnemyTacticType;

public class EnemyDescription implements Pool.Poolable {

    public String id;
    public EnemyVisualType visualType;
    public EnemyTacticType tacticType;
    public float speed;
    public float damage;
    public float hp;
    public float cd;

    /**
     * Multipliers of 1 mean no boost; reset returns them to this value.
     */
    public float hpBoostRate = 1f;
    public float speedBoostRate = 1f;
    public float damageBoostRate = 1f;
    public float vulnerability = 1F;

    /**
     * Boost rates are not copied, so the target keeps its own multipliers.
     */
    public void copy(EnemyDescription src) {
        this.id = src.id;
        this.visualType = src.visualType;
        this.tacticType = src.tacticType;
        this.speed = src.speed;
        this.damage = src.damage;
        this.hp = src.hp;
        this.cd = src.cd;
        this.vulnerability = src.vulnerability;
    }

    @Override
    public void reset() {
        hpBoostRate = 1f;
        speedBoostRate = 1f;
        damageBoostRate = 1f;
    }

    public static EnemyDescription test() {
        EnemyDescription d = new EnemyDescription();
        d.id = "test";
        d.visualType = EnemyVisualType.BOSS_MEDIUM0;
        d.tacticType = EnemyTacticType.COMMON;
        d.speed = 1;
        d.damage = 10;
        d.cd = 1;
        d.hp = 5;
        d.vulnerability = 0.5F;
        return d;
    }
}
