/*
 * Measures elapsed time between matching start and end calls, keyed by label, in one static map
 * shared by all callers; a second start for the same label overwrites the earlier timestamp.
 */
package com.soldatix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

public class DurationLogger {
    private static final String TAG = DurationLogger.class.getSimpleName();
    private static final ObjectMap<String, Long> items = new ObjectMap<String, Long>();

    public static void start (String label) {
        items.put(label, TimeUtils.nanoTime());
    }

    public static void end (String label) {
        Long startNanos = items.remove(label);
        if (startNanos == null) {
            Gdx.app.error(TAG, "Log hasn't started for " + label);
        } else {
            // Converts nanoseconds to seconds, e.g. 1500000000 ns gives 1.5.
            float seconds = (TimeUtils.nanoTime() - startNanos) * 0.000000001f;
            Gdx.app.debug(label, ""+seconds);
        }
    }
}
