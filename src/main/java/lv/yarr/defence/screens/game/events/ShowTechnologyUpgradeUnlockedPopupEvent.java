/*
 * Carries a Technology and an UpgradeType together in one shared instance. Both fields are written
 * before dispatchEvent and left in place after it, so they hold the last dispatched pair until the
 * next call overwrites them.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;

public class ShowTechnologyUpgradeUnlockedPopupEvent implements EventInfo {

    private static final ShowTechnologyUpgradeUnlockedPopupEvent inst = new ShowTechnologyUpgradeUnlockedPopupEvent();

    private Technology technology;
    private UpgradeType upgradeType;

    public Technology getTechnology() {
        return technology;
    }

    public UpgradeType getUpgradeType() {
        return upgradeType;
    }

    public static void dispatch(EventManager eventManager, Technology technology, UpgradeType upgradeType) {
        inst.technology = technology;
        inst.upgradeType = upgradeType;
        eventManager.dispatchEvent(inst);
    }
}
