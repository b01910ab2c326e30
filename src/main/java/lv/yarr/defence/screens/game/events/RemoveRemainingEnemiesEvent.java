/*
 * Publishes one withDeathEffect flag through a reused static event; each dispatch overwrites the
 * flag and leaves it set afterwards.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class RemoveRemainingEnemiesEvent implements EventInfo {

    private static final RemoveRemainingEnemiesEvent inst = new RemoveRemainingEnemiesEvent();

    /**
     * Package-private rather than private, so same-package code can read or write it without the
     * accessor.
     */
    boolean withDeathEffect;

    public boolean withDeathEffect() {
        return withDeathEffect;
    }

    public static void dispatch(EventManager eventManager, boolean withDeathEffect) {
        inst.withDeathEffect = withDeathEffect;
        eventManager.dispatchEvent(inst);
    }

}
