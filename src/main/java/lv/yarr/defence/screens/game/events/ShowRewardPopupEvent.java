/*
 * Payload-free event type with no dispatch method of its own; ShowStringRewardPopupEvent extends
 * it to add a reward string.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;

public class ShowRewardPopupEvent implements EventInfo {
}
