/*
 * A Spine animation listener that forwards to the subclass's onEvent only those events whose data
 * name equals eventName, and ignores the other lifecycle callbacks. postRemove detaches it in two
 * steps. It stops forwarding at once, then a runnable queued on the application thread removes it
 * from the AnimationState and calls onPostRemove.
 */
package com.soldatix.common.spine;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;

public abstract class SpecificEventListener implements AnimationState.AnimationStateListener {
    protected final String eventName;

    private boolean scheduledForRemoval;

    public SpecificEventListener(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void start(AnimationState.TrackEntry entry) {
        // Unused yet.
    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {
        // Unused yet.
    }

    @Override
    public void end(AnimationState.TrackEntry entry) {
        // Unused yet.
    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {
        // Unused yet.
    }

    @Override
    public void complete(AnimationState.TrackEntry entry) {
        // Unused yet.
    }

    @Override
    public final void event(AnimationState.TrackEntry entry, Event event) {
        // Events that arrive between postRemove and the queued removal are dropped here.
        if (scheduledForRemoval) return;

        if (event.getData().getName().equals(eventName)) {
            onEvent(entry, event);
        }
    }

    protected abstract void onEvent(AnimationState.TrackEntry entry, Event event);

    protected void onPostRemove() {
    }

    /**
     * Each call queues its own removal runnable, so calling this more than once also runs
     * onPostRemove more than once.
     */
    public void postRemove(final AnimationState animState) {
        scheduledForRemoval = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                animState.removeListener(SpecificEventListener.this);
                onPostRemove();
            }
        });
    }
}
