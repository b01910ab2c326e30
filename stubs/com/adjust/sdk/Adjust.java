package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adjust SDK's {@code com.adjust.sdk.Adjust}: records the configuration it is
 * started with, whether the app is in the foreground, and the events it is told to track. As the
 * SDK does, it drops events tracked before {@link #onCreate(AdjustConfig)}. Nothing is sent
 * anywhere.
 */
public final class Adjust {
    private static volatile AdjustConfig config;
    private static volatile boolean resumed;
    private static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || event == null) return;
        trackedEvents.add(event);
    }

    /** Stand-in only: the configuration it was started with, or null. */
    public static AdjustConfig getConfig() {
        return config;
    }

    /** Stand-in only: whether it was last told the app resumed (and not paused since). */
    public static boolean isResumed() {
        return resumed;
    }

    /** Stand-in only: the events tracked since it was started, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }

    /** Stand-in only, for tests: not started, paused, nothing tracked. */
    public static void reset() {
        config = null;
        resumed = false;
        trackedEvents.clear();
    }
}
