package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.upgrades.UpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.UpgradeTarget;

/**
 * Tells listeners that an upgrade popup has closed, passing its UpgradeTarget and UpgradeHandler
 * together in one shared instance that each dispatch overwrites.
 */
public class UpgradePopupClosedEvent implements EventInfo {

    private static final UpgradePopupClosedEvent inst = new UpgradePopupClosedEvent();

    private UpgradeTarget upgradeTarget;
    private UpgradeHandler upgradeHandler;

    public UpgradeHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    public UpgradeTarget getUpgradeTarget() {
        return upgradeTarget;
    }

    public static void dispatch(EventManager eventManager, UpgradeTarget upgradeTarget, UpgradeHandler upgradeHandler) {
        inst.upgradeTarget = upgradeTarget;
        inst.upgradeHandler = upgradeHandler;
        eventManager.dispatchEvent(inst);
        // Both references go back to null after dispatch, so they can be read only while
        // dispatchEvent runs, and a listener that keeps the event reads null later.
        inst.upgradeHandler = null;
        inst.upgradeTarget = null;
    }
}
