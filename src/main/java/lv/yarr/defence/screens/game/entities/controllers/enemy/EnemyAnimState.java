/*
 * Animation states an enemy can be in, from moving through to death.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

public enum EnemyAnimState {
    MOVE,
    ATTACK,
    STEAL,
    CANNON_DEACTIVATION,
    DEATH,
    ;
}
