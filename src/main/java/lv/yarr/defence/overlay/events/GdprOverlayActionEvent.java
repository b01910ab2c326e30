/*
 * Event posted when the consent overlay appears or goes away, carrying which of the two happened.
 */
package lv.yarr.defence.overlay.events;

import com.soldatix.common.eventmanager.EventInfo;

public class GdprOverlayActionEvent implements EventInfo {

	public enum Action {
	    SHOWN,
	    HIDDEN,
    }

    private Action action;

    public GdprOverlayActionEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
