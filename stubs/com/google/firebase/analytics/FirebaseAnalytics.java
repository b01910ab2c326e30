package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics' {@code com.google.firebase.analytics.FirebaseAnalytics}: one
 * instance per app, recording the events and user properties it is told. Nothing is sent
 * anywhere.
 */
public final class FirebaseAnalytics {

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle parameters;

        LoggedEvent(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params != null ? new Bundle(params) : null));
    }

    /** A null value removes the property, as in the SDK. */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    /** Stand-in only: the user properties set so far. */
    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return new HashMap<>(userProperties);
        }
    }

    /** Stand-in only, for tests: forgets the instance and what it recorded. */
    public static synchronized void reset() {
        instance = null;
    }
}
