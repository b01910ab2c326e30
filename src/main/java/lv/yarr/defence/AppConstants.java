package lv.yarr.defence;

public class  AppConstants {

    /** This is the max allowed 'update' time for the game loop. */
    public static final float MAX_DELTA = 1f / 30;

    /** Reference game screen height the layout is built for. */
    public static final float TARGET_SCREEN_HEIGHT = 2208f;

    /** Reference game screen width the layout is built for. */
    public static final float TARGET_SCREEN_WIDTH = 1242f;

    /**
     * 2208 / 1242 ≈ 1.778, and its inverse is 0.5625, a 9:16 portrait shape.
     */
    public static final float TARGET_HEIGHT_RATIO = TARGET_SCREEN_HEIGHT / TARGET_SCREEN_WIDTH;
    public static final float TARGET_WIDTH_RATIO = TARGET_SCREEN_WIDTH / TARGET_SCREEN_HEIGHT;
}
