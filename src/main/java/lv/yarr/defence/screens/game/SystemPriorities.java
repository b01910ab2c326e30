package lv.yarr.defence.screens.game;

/**
 * Ashley runs systems in ascending priority. Despite the listing order, the world group runs
 * first, then stages, camera, entity actions, spatial, render and particle lifecycle, with bound
 * deletion last.
 */
public class SystemPriorities {
    public static final int WORLD_GROUP = 100;
    public static final int WORLD_STAGE = 1000;
    public static final int HUD_STAGE   = 1010;
    public static final int WORLD_CAMERA = 1050;
    public static final int DEBUG_WORLD_GRID = 1060;
    public static final int RENDER = 10000;
    public static final int SPATIAL_BINDING = 5000;
    /** Spatial mapping system must be the first spatial system to map the data as soon as it's possible */
    public static final int SPATIAL_MAPPING = 4000;
    public static final int BOUND_DELETION = 20_000;
    public static final int PARTICLE_EFFECT_LIFECYCLE = 15_000;
    public static final int ENTITY_ACTIONS = 1500;
}
