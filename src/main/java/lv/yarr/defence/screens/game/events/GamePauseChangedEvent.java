/*
 * Publishes a paused or unpaused flag by writing it into one shared static instance before
 * dispatch; the flag stays set afterwards, so the instance holds the latest dispatched value.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class GamePauseChangedEvent implements EventInfo {

    private static final GamePauseChangedEvent inst = new GamePauseChangedEvent();

    private boolean gamePaused;

    public boolean isGamePaused() {
        return gamePaused;
    }

    public static void dispatch(EventManager eventManager, boolean gamePaused) {
        inst.gamePaused = gamePaused;
        eventManager.dispatchEvent(inst);
    }

}
