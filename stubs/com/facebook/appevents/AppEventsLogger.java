package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's {@code com.facebook.appevents.AppEventsLogger}: records the events
 * it is told (all loggers of the app share one record, as they share one event stream). Nothing is
 * sent anywhere.
 */
public class AppEventsLogger {

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle parameters;

        LoggedEvent(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    private static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new LoggedEvent(eventName, parameters != null ? new Bundle(parameters) : null));
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    /** Stand-in only, for tests: forgets the logged events. */
    public static void reset() {
        loggedEvents.clear();
    }
}
