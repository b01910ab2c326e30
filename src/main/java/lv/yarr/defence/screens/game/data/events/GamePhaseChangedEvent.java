/*
 * Carries the previous and the new game phase through the event manager. A single static instance
 * is reused: dispatch overwrites both phases before sending, so listeners must read them while
 * handling the event, because the next dispatch replaces them.
 */
package lv.yarr.defence.screens.game.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.data.GamePhase;

public class GamePhaseChangedEvent implements EventInfo {
    private static final GamePhaseChangedEvent inst = new GamePhaseChangedEvent();

    private GamePhase prevPhase;
    private GamePhase phase;

    public GamePhase getPrevPhase() {
        return prevPhase;
    }

    public GamePhase getPhase() {
        return phase;
    }

    public static void dispatch(EventManager events, GamePhase prevPhase, GamePhase phase) {
        inst.prevPhase = prevPhase;
        inst.phase = phase;
        events.dispatchEvent(inst);
    }
}
