/*
 * Lists building kinds with whether the player can build them, an exclude flag and a key for
 * analytics; the three wall shapes share the key wall.
 */
package lv.yarr.defence.data;

public enum BuildingType {
    BASE(false, "base"),
    HARVESTER(true, "harvester"),
    CANNON(true, "cannon"),
    WALL_1x2(true, "wall"),
    WALL_2x1(true, "wall"),
    FREEZE_CANNON(true, "freezer"),
    ENEMY_SPAWN(false, "enemy-spawn"),
    OBSTACLE(false, "obstacle"),

    WALL_2x2(true, true, "wall"),
    COLLATERAL_CANNON(true, "collateral"),
    ROCKET_CANNON(true, false, "rocket"),
    LASER_CANNON(true, false, "laser"),
    MULTIPLEXER(true, "multiplexer"),
    DAMAGE_MULTIPLEXER(true, true, "damage-multiplexer"),
    ;

    public final boolean canBuild;
    public final boolean exclude;
    public final String analyticsKey;

    /**
     * Shorthand that leaves exclude false; only WALL_2x2 and DAMAGE_MULTIPLEXER set it to true.
     */
    BuildingType(boolean canBuild, String analyticsKey) {
        this(canBuild, false, analyticsKey);
    }

    BuildingType(boolean canBuild, boolean exclude, String analyticsKey) {
        this.canBuild = canBuild;
        this.exclude = exclude;
        this.analyticsKey = analyticsKey;
    }
}
