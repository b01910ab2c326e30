/*
 * Integer input priorities: world stage 0, HUD stage 50, debug input 100, touch overlay 1000.
 */
package lv.yarr.defence.screens.game;

public class InputPriorities {

    public static final int WORLD_STAGE = 0;
    public static final int HUD_STAGE = 50;
    public static final int DEBUG_INPUT = 100;

    public static final int TOUCH_OVERLAY = 1000;
}
