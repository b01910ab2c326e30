/*
 * Asks for the consent overlay to be shown by dispatching one shared instance, which carries no
 * data, on the given manager.
 */
package lv.yarr.defence.gdpr.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowGdprEvent implements EventInfo {

    private static final ShowGdprEvent inst = new ShowGdprEvent();

    public static void dispatch(EventManager em) {
        em.dispatchEvent(inst);
    }

}
