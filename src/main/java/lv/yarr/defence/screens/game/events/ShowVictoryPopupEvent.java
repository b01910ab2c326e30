/*
 * Passes a Listener that reports the reward, the size of its increase and a Technology-to-int map,
 * and that accepts increaseReward and claim calls; the completed level number travels with it in
 * one shared instance.
 */
package lv.yarr.defence.screens.game.events;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.Technology;

public class ShowVictoryPopupEvent implements EventInfo {

    public interface Listener {
        double getReward();

        double getRewardIncrease();

        ObjectIntMap<Technology> getElements();

        void increaseReward();

        void claim(boolean increasedReward);
    }

    private static final ShowVictoryPopupEvent inst = new ShowVictoryPopupEvent();

    private Listener listener;
    private int levelCompleted;

    public Listener getListener() {
        return listener;
    }

    public int getLevelCompleted() {
        return levelCompleted;
    }

    public static void dispatch(EventManager eventManager, int levelCompleted, Listener listener) {
        inst.listener = listener;
        inst.levelCompleted = levelCompleted;
        eventManager.dispatchEvent(inst);
        // Only the listener is reset after dispatch; levelCompleted keeps its value until the next
        // call overwrites it.
        inst.listener = null;
    }
}
