/*
 * Signals that a wave's enemy count changed by dispatching one shared, field-less instance to the
 * event manager.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class WaveEnemiesAmountChanged implements EventInfo {
    private static final WaveEnemiesAmountChanged inst = new WaveEnemiesAmountChanged();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
