/*
 * Publishes a single upgrade-restriction flag by writing it into one public static instance and
 * dispatching that instance.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class BuildingsRestrictUpgradeChangedEvent implements EventInfo {

    public static final BuildingsRestrictUpgradeChangedEvent inst = new BuildingsRestrictUpgradeChangedEvent();

    private boolean restrictUpgrade;

    public boolean isRestrictUpgrade() {
        return restrictUpgrade;
    }

    /** @param restrictUpgrade - restrict upgrade or allow */
    public static void dispatch(EventManager eventManager, boolean restrictUpgrade) {
        // The flag is not reset afterwards, so reading inst later returns the value from the most
        // recent dispatch.
        inst.restrictUpgrade = restrictUpgrade;
        eventManager.dispatchEvent(inst);
    }

}
