/*
 * Lists the eight enemy categories as enum constants in a fixed order.
 */
package lv.yarr.defence.screens.game.entities;

public enum EnemyCategory {
    MEAT,
    FAST,
    HEAVY,
    CANNON,
    HARVEST,
    FLYING,
    BOSS_M,
    BOSS_B
}
