/*
 * Signals that the last enemy was destroyed, with no payload; every dispatch sends the same static
 * instance, so listeners can tell it apart only by type.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class LastEnemyDestroyedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

    private static final LastEnemyDestroyedEvent inst = new LastEnemyDestroyedEvent();
}
