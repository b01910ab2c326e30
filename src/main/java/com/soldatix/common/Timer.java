package com.soldatix.common;

/**
 * A countdown that its owner advances with {@link #update(float)}. It is one-shot: when the time
 * runs out it stops and then calls its listener once. The listener may start or restart the timer
 * again, which is how repeating timers are made. Not related to libGDX's utils.Timer.
 */
public class Timer {

    public interface Listener {
        void onTimeUp();
    }

    private float duration;
    private float timeLeft;
    private boolean running;
    private Listener listener;

    /** Starts a countdown with no listener, e.g. a cooldown that is only checked by isRunning(). */
    public void start(float duration) {
        start(duration, null);
    }

    /** Starts (or starts over) a countdown of the given length; the listener may be null. */
    public void start(float duration, Listener listener) {
        this.duration = duration;
        this.listener = listener;
        this.timeLeft = duration;
        this.running = true;
    }

    /** Starts again with the duration and listener of the last start. */
    public void restart() {
        start(duration, listener);
    }

    /** Stops the countdown without calling the listener. The duration and listener are kept for restart(). */
    public void reset() {
        running = false;
        timeLeft = 0f;
    }

    public void update(float delta) {
        if (!running) return;

        timeLeft -= delta;
        if (timeLeft <= 0f) {
            // Stopped before the callback, so the listener can start the timer again.
            timeLeft = 0f;
            running = false;
            if (listener != null) {
                listener.onTimeUp();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Seconds left; 0 once the timer has run out or was reset. */
    public float getTimeLeft() {
        return timeLeft;
    }

    /**
     * Changes the time left of the current countdown without touching its duration or running
     * state. A value of 0 or less fires on the next update.
     */
    public void setTimeLeft(float timeLeft) {
        this.timeLeft = timeLeft;
    }

    /** Time left as a fraction of the duration: 1 right after start, 0 when done. */
    public float getTimeLeftPercentage() {
        if (duration <= 0f) return 0f;
        return timeLeft / duration;
    }
}
