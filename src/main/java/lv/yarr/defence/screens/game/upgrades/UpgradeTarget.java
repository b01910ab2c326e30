/*
 * Names the building kind each upgrade handler passes to its base constructor.
 */
package lv.yarr.defence.screens.game.upgrades;

public enum UpgradeTarget {
    CANNON,
    FREEZE_CANNON,
    LASER_CANNON,
    HARVESTER,
    WALL,
    MULTIPLEXER,
    DAMAGE_MULTIPLEXER,
    COLLATERAL_CANNON,
    ROCKET_CANNON,
}
