/*
 * Fluent event builder over an AnalyticsProvider, where each wrapper creates one EventLogger and
 * reuses it. A caller obtains the logger, sets a name and parameters, then calls log. log sends
 * the event to whatever Analytics the provider returns at that moment and then resets the logger.
 * Setting a name or parameter marks the logger in use, and obtaining it again before log throws,
 * so two events cannot be built on it at once.
 */
package lv.yarr.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsWrapper {
    private final EventLogger eventLogger;

    public AnalyticsWrapper(final AnalyticsProvider provider) {
        this.eventLogger = new EventLogger(provider);
    }

    public EventLogger obtainEventLogger() {
        // Only log clears the in-use flag, so an event abandoned before log blocks every later
        // obtain.
        if (eventLogger.inUsage) {
            throw new IllegalStateException("EventLogger already in usage");
        }
        return eventLogger;
    }

    public static class EventLogger {
        private final AnalyticsProvider analyticsProvider;
        private String eventName;
        private boolean inUsage;
        private final Map<String, String> params = new HashMap<>();

        EventLogger(AnalyticsProvider analyticsProvider) {
            this.analyticsProvider = analyticsProvider;
        }

        public EventLogger name(String name) {
            onUsage();
            eventName = name;
            return this;
        }

        public EventLogger param(String paramName, String paramValue) {
            // String values longer than 100 characters throw; the numeric overloads skip this
            // check.
            checkStringParam(paramValue);
            return addParam(paramName, paramValue);
        }

        public EventLogger param(String paramName, long paramValue) {
            return addParam(paramName, String.valueOf(paramValue));
        }

        public EventLogger param(String paramName, double paramValue) {
            return addParam(paramName, String.valueOf(paramValue));
        }

        private void onUsage() {
            inUsage = true;
        }

        public void log() {
            if (eventName == null) throw new IllegalStateException("You forgot to set eventName");
            // An event with no parameters is sent with null params rather than an empty map.
            if (params.isEmpty()) {
                getAnalytics().logEvent(eventName, null);
            } else {
                // The same map instance is passed on and then cleared by reset, so an
                // implementation that keeps a reference sees it emptied.
                getAnalytics().logEvent(eventName, params);
            }
            reset();
        }

        public void identifyUser(final Map<String, String> params) {
            getAnalytics().identifyUser(params);
        }

        /**
         * paramName has max size of 40 chars
         */
        private EventLogger addParam(String paramName, String paramValue) {
            onUsage();
            checkParamName(paramName);
            params.put(paramName, paramValue);
            return this;
        }

        private void checkParamName(String parName) {
            // Names must be 1 to 40 characters long; for example, a 41-character name throws.
            int l = parName.length();
            if (l == 0 || l > 40) {
                throw new IllegalStateException("Event param name is invalid: " + parName);
            }
        }

        private void checkStringParam(String paramValue) {
            if (paramValue.length() > 100) {
                throw new IllegalStateException("Event paramValue is too long: " + paramValue);
            }
        }

        private void reset() {
            inUsage = false;
            eventName = null;
            params.clear();
        }

        private Analytics getAnalytics() {
            return analyticsProvider.getAnalyticService();
        }
    }
}
