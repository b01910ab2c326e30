/*
 * Tells listeners that a building's upgrade at a given level was deactivated, using one shared
 * static instance that dispatch fills before handing it to the event manager.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class UpgradeDeactivateEvent implements EventInfo {

    private static final UpgradeDeactivateEvent inst = new UpgradeDeactivateEvent();

    private Entity building;
    private int upgradeLevel;

    public Entity getBuilding() {
        return building;
    }

    public int getUpgradeLevel() {
        return upgradeLevel;
    }

    public static void dispatch(EventManager eventManager, Entity building, int upgradeLevel) {
        UpgradeDeactivateEvent info = inst;
        info.building = building;
        info.upgradeLevel = upgradeLevel;

        eventManager.dispatchEvent(inst);

        // Drops the entity reference after listeners return, so the shared instance does not keep
        // the building, and getBuilding returns null outside a dispatch.
        info.building = null;
    }
}
