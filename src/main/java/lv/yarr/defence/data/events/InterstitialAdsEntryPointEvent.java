/*
 * Data-less event sent through an EventManager; the same static instance goes out on every
 * dispatch call, so nothing is allocated.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class InterstitialAdsEntryPointEvent implements EventInfo {
    private static final InterstitialAdsEntryPointEvent inst = new InterstitialAdsEntryPointEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
