/*
 * Turns off acceleration and construction mode whenever the session is in the idle phase. The
 * system does no per-frame work. It subscribes to phase-change and session-start events when added
 * to the engine, checks the current phase in session data on each of those events, and
 * unsubscribes when removed.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;

public class IdlePhaseController extends EntitySystem implements EventHandler {
    private final GameContext ctx;

    public IdlePhaseController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void update(float deltaTime) {
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class,
                StartGameSessionEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent ||
                info instanceof StartGameSessionEvent) {
            // Both event types lead to the same phase check, so a session start while the phase is
            // already IDLE clears the two flags just as a later switch to IDLE does.
            if (isIdlePhase()) {
                ctx.getSessionData().setAccelerationEnabled(false);
                ctx.getSessionData().setConstructionModeEnabled(false);
            }
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        // Unsubscribing here stops the event bus from calling into a system that has left the
        // engine.
        ctx.getEvents().removeHandler(this);
    }

    private boolean isIdlePhase() {
        return ctx.getSessionData().getGamePhase() == GamePhase.IDLE;
    }

}
