/*
 * Bullet kinds stored by BulletComponent.init and returned by getType.
 */
package lv.yarr.defence.screens.game.entities.components;

public enum BulletType {
    NORMAL,
    FREEZE,
    COLLATERAL
}
