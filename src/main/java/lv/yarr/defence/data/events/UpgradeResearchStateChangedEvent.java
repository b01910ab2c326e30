/*
 * Announces an UpgradeData whose research state changed, reusing one static event object for every
 * dispatch.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.UpgradeData;

public class UpgradeResearchStateChangedEvent implements EventInfo {
    private static final UpgradeResearchStateChangedEvent inst = new UpgradeResearchStateChangedEvent();

    private UpgradeData data;

    public UpgradeData getData() {
        return data;
    }

    public static void dispatch(EventManager eventManager, UpgradeData data){
        inst.data = data;
        eventManager.dispatchEvent(inst);
        // Reset after dispatchEvent returns, so getData is null outside the dispatch and the
        // shared object keeps no UpgradeData.
        inst.data = null;
    }
}
