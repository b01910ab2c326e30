/*
 * Fixes the draw order of game layers as integer constants. Map layers use negative values below
 * REGULAR at 0, and overlays climb up to TOP_EFFECTS at 1000. Several values are derived from
 * DEACTIVATED_BUILDING, BUILDINGS or ENEMY_PARTICLES, so changing one of those moves its
 * dependents too.
 */
package lv.yarr.defence.screens.game.common;

public class RenderLayers {
    public static final int REGULAR = 0;

    public static final int MAP = -100;
    public static final int MAP_PIT_WAVES = -90;
    /**
     * Water waves sit below MAP (-110 vs -100) while pit waves sit above it (-90).
     */
    public static final int MAP_WATER_WAVES = -110;
    public static final int LOCKED_LAND = -50;

    public static final int ENEMY_ROUTE = 20;

    public static final int ENEMY_SPAWN_DISABLED = 10;
    public static final int ENEMY_SPAWN_BUTTON = 15;

    public static final int SPRITE_ENEMY_LIGHT = 25;
    public static final int SPRITE_ENEMY_SHADOW = 47;

    public static final int DEACTIVATED_BUILDING = 43;
    /**
     * Stun, timer back and timer take 41, 42 and 44 around the deactivated building at 43.
     */
    public static final int DEACTIVATED_BUILDING_STUN = DEACTIVATED_BUILDING - 2;
    public static final int DEACTIVATED_BUILDING_TIMER_BACK = DEACTIVATED_BUILDING - 1;
    public static final int DEACTIVATED_BUILDING_TIMER = DEACTIVATED_BUILDING + 1;
    public static final int COMMON_ENEMY_SPAWN = 45;
    public static final int BUILDINGS = 50;
    // Just below buildings
    public static final int ENEMY_PARTICLES = 49;
    /**
     * Small enemies share 49 with enemy particles, and big enemies share 50 with buildings.
     */
    public static final int ENEMIES_SMALL = ENEMY_PARTICLES;
    public static final int ENEMIES_BIG = BUILDINGS;

    public static final int TUT_BUILDING_PLACE = BUILDINGS - 10;
    public static final int UNLOCK_LANDS_CONTROLS = BUILDINGS + 15;

    public static final int COINS = 75;
    public static final int LASER_BEAM = 76;

    public static final int CANNON_TOP = 80;
    public static final int HARVESTER_TOP = 81;

    /**
     * The declarations are not sorted: BULLETS at 120 is above ENEMIES_AIR 90, CANNON_RANGE 100
     * and BUILDING_UPGRADE_PROGRESS 105, and BUILDING_BARS at 60 is below all of them.
     */
    public static final int BULLETS = 120;

    public static final int ENEMIES_AIR = 90;
    public static final int CANNON_RANGE = 100;

    public static final int BUILDING_UPGRADE_PROGRESS = 105;

    public static final int BUILDING_BARS = 60;

    public static final int BUILDING_TIPS = 150;

    public final static int ENEMIES_HP = 92;

    public final static int BUILDING_PREVIEW = 200;

    public final static int TOP_EFFECTS = 1000;
}
