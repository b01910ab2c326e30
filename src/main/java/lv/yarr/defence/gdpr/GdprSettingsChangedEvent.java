/*
 * Broadcasts changed consent choices for targeted ads and analytics. Dispatch writes both flags
 * onto one shared instance before sending it, so handlers see the values of the most recent
 * dispatch and should not keep the instance.
 */
package lv.yarr.defence.gdpr;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class GdprSettingsChangedEvent implements EventInfo {

    private static final GdprSettingsChangedEvent inst = new GdprSettingsChangedEvent();

    private boolean allowTargetAds;
    private boolean allowAnalytics;

    public boolean isAllowTargetAds() {
        return allowTargetAds;
    }

    public boolean isAllowAnalytics() {
        return allowAnalytics;
    }

    public static void dispatch(EventManager em, boolean allowTargetAds, boolean allowAnalytics) {
        inst.allowTargetAds = allowTargetAds;
        inst.allowAnalytics = allowAnalytics;
        em.dispatchEvent(inst);
    }

}
