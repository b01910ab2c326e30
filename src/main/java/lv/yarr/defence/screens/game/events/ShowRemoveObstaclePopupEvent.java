/*
 * Hands a Handler to the listener for this event through one shared instance; the handler supplies
 * the removal price, attempts the removal through tryRemove and is told through popupClosed when
 * the popup closes.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowRemoveObstaclePopupEvent implements EventInfo {

    public interface Handler {
        boolean tryRemove();

        void popupClosed();

        double getRemovalPrice();
    }

    private static final ShowRemoveObstaclePopupEvent inst = new ShowRemoveObstaclePopupEvent();

    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public static void dispatch(EventManager eventManager, Handler handler) {
        ShowRemoveObstaclePopupEvent.inst.handler = handler;
        eventManager.dispatchEvent(ShowRemoveObstaclePopupEvent.inst);
        // Resetting after dispatch means getHandler returns null outside a dispatch, so a listener
        // that keeps the event sees null later.
        ShowRemoveObstaclePopupEvent.inst.handler = null;
    }
}
