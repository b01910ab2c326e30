/*
 * Reports a range of y rows as from and to ints on one shared event object sent through an
 * EventManager.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TileLayerDataExploredEvent implements EventInfo {
    private static final TileLayerDataExploredEvent inst = new TileLayerDataExploredEvent();

    private int fromY;
    private int toY;

    public int getFromY() {
        return fromY;
    }

    public int getToY() {
        return toY;
    }

    /**
     * Both bounds persist after dispatch; for example, dispatch(m, 4, 8) leaves getFromY at 4 and
     * getToY at 8.
     */
    public static void dispatch(EventManager eventManager, int fromY, int toY){
        inst.fromY = fromY;
        inst.toY = toY;
        eventManager.dispatchEvent(inst);
    }
}
