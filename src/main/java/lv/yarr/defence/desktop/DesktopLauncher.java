/*
 * Sets up an LWJGL3 window, then hands App the default parameters and the desktop ad, analytics,
 * notification and purchase services, which take the place of the phone SDKs.
 */
package lv.yarr.defence.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;

/**
 * Starts the game in a desktop window, in the phone's portrait shape.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("color-defence");
        config.setWindowedMode(414, 736);
        // This constructor runs the game loop on the calling thread and returns only after the
        // window closes.
        new Lwjgl3Application(new App(new AppParams(), new DesktopActionResolver(), new DesktopPurchaseManager()), config);
    }
}
