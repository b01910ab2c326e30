package com.soldatix.common.screenmanager;

/**
 * Decides which screen is current. T limits the screen type it accepts.
 */
public interface ScreenManager<T extends Screen> {

    /** Switches the current screen to the one provided. */
    void showScreen(T screen);

    /** Closes the current screen. */
    void closeCurrentScreen();
}
