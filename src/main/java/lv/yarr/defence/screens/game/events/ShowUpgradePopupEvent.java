/*
 * Hands an UpgradeHandler and a CloseListener to the listener for this event through one shared
 * instance. Both are set just before dispatchEvent and reset to null right after it, so they can
 * be read only while a dispatch is in progress.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.upgrades.UpgradeHandler;

public class ShowUpgradePopupEvent implements EventInfo {

    public interface CloseListener {
        void onUpgradePopupClosed();

        /**
         * Shared no-op CloseListener for callers that have nothing to do when the popup closes.
         */
        CloseListener empty = new CloseListener() {
            @Override
            public void onUpgradePopupClosed() {
                // Empty
            }
        };
    }

    private static final ShowUpgradePopupEvent inst = new ShowUpgradePopupEvent();

    private UpgradeHandler upgradeHandler;
    private CloseListener closeListener;

    public UpgradeHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    public CloseListener getCloseListener() {
        return closeListener;
    }

    public static void dispatch(EventManager eventManager, UpgradeHandler upgradeHandler, CloseListener closeListener) {
        ShowUpgradePopupEvent.inst.upgradeHandler = upgradeHandler;
        ShowUpgradePopupEvent.inst.closeListener = closeListener;
        eventManager.dispatchEvent(ShowUpgradePopupEvent.inst);
        // Clearing both references after dispatch means a listener that keeps the event reads null
        // later instead of a stale handler.
        ShowUpgradePopupEvent.inst.upgradeHandler = null;
        ShowUpgradePopupEvent.inst.closeListener = null;
    }
}
