package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowDefeatPopupEvent implements EventInfo {

    private static final ShowDefeatPopupEvent inst = new ShowDefeatPopupEvent();

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public static void dispatch(EventManager eventManager, Listener listener) {
        inst.listener = listener;
        eventManager.dispatchEvent(inst);

        // Cleared after dispatch; the popup must keep its own reference to the listener to call
        // onResult later.
        inst.listener = null;
    }

    public interface Listener {
        /**
         * @param rewarded - indicates if this request was rewarded.
         * @param needExtraLife - if player needs an extra life to ignore this current defeat
         */
        void onResult(boolean rewarded, boolean needExtraLife);

        boolean allowExtraLife();
    }

}
