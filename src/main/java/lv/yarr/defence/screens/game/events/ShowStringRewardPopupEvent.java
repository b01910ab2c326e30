/*
 * Unlike most events here, each dispatch allocates a new instance, so a listener may keep the
 * event and its reward string is never overwritten by a later dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventManager;

public class ShowStringRewardPopupEvent extends ShowRewardPopupEvent {

    private String reward;

    public String getReward() {
        return reward;
    }

    public static void dispatch(EventManager eventManager, String reward) {
        ShowStringRewardPopupEvent event = new ShowStringRewardPopupEvent();
        event.reward = reward;
        eventManager.dispatchEvent(event);
    }
}
