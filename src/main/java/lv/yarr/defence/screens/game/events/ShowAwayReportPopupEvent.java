/*
 * Hands listeners a Listener callback through a reused static event; the callback exposes reward
 * values plus increaseReward and claim actions.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowAwayReportPopupEvent implements EventInfo {

    private static final ShowAwayReportPopupEvent inst = new ShowAwayReportPopupEvent();

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public static void dispatch(EventManager eventManager, Listener listener) {
        inst.listener = listener;
        eventManager.dispatchEvent(inst);

        // Clearing prevents the static instance from holding the caller's callback after dispatch
        // returns.
        inst.listener = null;
    }

    public interface Listener {

        double getReward();

        double getRewardIncrease();

        void increaseReward();

        void claim();

    }

}
