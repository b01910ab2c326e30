/*
 * Wraps a PauseManager in which named holders hold and release the pause. It announces on the game
 * event bus only when the pause actually turns on or off, so overlapping holders produce one event
 * in each direction.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.EntitySystem;
import com.soldatix.common.PauseManager;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;

import lv.yarr.defence.screens.game.events.GamePauseChangedEvent;

public class PauseSystem extends EntitySystem {
    private final PauseManager pauseManager = new PauseManager();

    public PauseSystem() {
        // We don't need Entity processing for this one.
        setProcessing(false);
    }

    public PauseManager getManager() {
        return pauseManager;
    }

    public float affect(float delta) {
        // Returns the frame delta as adjusted by the pause manager, for callers that need
        // pause-aware time.
        return pauseManager.affect(delta);
    }

    public boolean isPauseActive() {
        return pauseManager.isPauseActive();
    }

    public void holdPause(String holderTag) {
        boolean active = pauseManager.isPauseActive();
        pauseManager.holdPause(holderTag);
        // If the pause wasn't active before, raise the corresponding event.
        if (!active) {
            GamePauseChangedEvent.dispatch(getEvents(), true);
        }
    }

    private EntityEventManager getEvents() {
        // Needs an EventsSystem in the same engine; it is looked up only when a transition is
        // dispatched.
        return getEngine().getSystem(EventsSystem.class).getManager();
    }

    public void releasePause(String holderTag) {
        boolean active = pauseManager.isPauseActive();
        pauseManager.releasePause(holderTag);
        // If the pause has just been lifted, raise the corresponding event.
        if (active && !pauseManager.isPauseActive()) {
            GamePauseChangedEvent.dispatch(getEvents(), false);
        }
    }

    public void releaseAll() {
        // Unlike releasePause, this raises no GamePauseChangedEvent.
        pauseManager.releaseAll();
    }

}
