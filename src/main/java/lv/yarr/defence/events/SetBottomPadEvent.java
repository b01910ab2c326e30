/*
 * Passes a bottom padding value to handlers through the app-wide event manager. Each dispatch
 * replaces the pad on the single shared instance.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;

import lv.yarr.defence.App;

public class SetBottomPadEvent implements EventInfo {

    private static final SetBottomPadEvent inst = new SetBottomPadEvent();

    private int pad;

    public static void dispatch(int pad) {
        inst.pad = pad;
        App.inst().getEvents().dispatchEvent(inst);
    }

    public int getPad() {
        return pad;
    }
}
