/*
 * Publishes new width and height through one reused static event; both ints are written before
 * dispatch and stay in place until the next dispatch overwrites them.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ScreenResizeEvent implements EventInfo {

    private static final ScreenResizeEvent inst = new ScreenResizeEvent();

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static void dispatch(EventManager eventManager, int width, int height) {
        inst.width = width;
        inst.height = height;
        eventManager.dispatchEvent(inst);
    }

}
