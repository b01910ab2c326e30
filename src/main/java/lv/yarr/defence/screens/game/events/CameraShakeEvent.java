/*
 * Sends a shake duration and strength through a reused static event; dispatch validates both, and
 * three presets forward fixed pairs to it.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class CameraShakeEvent implements EventInfo {

    private static final CameraShakeEvent inst = new CameraShakeEvent();

    private float duration;
    private float strength;

    public float getDuration() {
        return duration;
    }

    public float getStrength() {
        return strength;
    }

    public static void dispatch(EventManager eventManager, float duration, float strength) {
        // Both checks run before any field is written, so a rejected call leaves the shared
        // instance's previous values untouched.
        if (duration <= 0f) throw new IllegalArgumentException("Duration must be > 0");
        if (strength <= 0f) throw new IllegalArgumentException("Strength must be > 0");

        inst.duration = duration;
        inst.strength = strength;
        eventManager.dispatchEvent(inst);
    }

    public static void dispatchStrong(EventManager eventManager) {
        // Preset arguments are ordered duration, then strength; every preset passes positive
        // values, so the checks above never throw for them.
        dispatch(eventManager, 1.0f, 2.0f);
    }

    public static void dispatchAverage(EventManager eventManager) {
        dispatch(eventManager, 0.8f, 1.3f);
    }

    public static void dispatchLow(EventManager eventManager) {
        dispatch(eventManager, 0.5f, 0.5f);
    }

}
