/*
 * Signals that the enemy spawn location changed; carries no payload, so the event itself gives
 * listeners no new location, and every dispatch sends the same static instance.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemySpawnLocationChangedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

    // ************************* Attributes (instance) ****************************

    private static final EnemySpawnLocationChangedEvent inst = new EnemySpawnLocationChangedEvent();

}
