/*
 * Builds analytics events through a fixed pool of reusable EventLogger objects that send to the
 * AnalyticsProvider given at construction. A caller obtains a free logger, sets a name and
 * parameters through chained calls, and ends with log or logRevenue, which sends the event and
 * resets the logger for reuse. A logger counts as busy from its first name or param call until
 * that reset. FIRST_DAY_ONLY is a condition for log that passes events only within 24 hours of
 * first launch.
 */
package lv.yarr.defence.analytics;

import com.badlogic.gdx.utils.Predicate;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.AnalyticsProvider;
import lv.yarr.analytics.RevenueParams;
import lv.yarr.defence.App;

public class AnalyticsWrapper {

    /**
     * Two loggers allow at most two events to be built at once; a third build in progress makes
     * obtainEventLogger throw.
     */
    private final EventLogger[] eventLoggers = new EventLogger[2];

    public AnalyticsWrapper(AnalyticsProvider provider) {
        for (int i = 0; i < eventLoggers.length; i++) {
            eventLoggers[i] = new EventLogger(provider);
        }
    }

    /**
     * Returns the first logger not marked busy. The mark is set only by name or param, so two
     * calls with no use in between return the same instance.
     */
    public EventLogger obtainEventLogger() {
        for (EventLogger eventLogger : eventLoggers) {
            if (!eventLogger.inUsage) {
                return eventLogger;
            }
        }
        throw new IllegalStateException("All EventLoggers already in usage");
    }

    static Predicate<String> FIRST_DAY_ONLY = new Predicate<String>() {
        // Milliseconds in one day; integer division of the elapsed time by this value gives whole
        // days since first launch.
        private static final int DAYS_TO_MILLIS = 86400000; //24 *60 * 60 * 1000;

        @Override
        public boolean evaluate(String event) {
            long firstTime = App.inst().getSettings().getFirstTimeLaunched();
            long currentTime = TimeUtils.millis();
            long timeDelta = currentTime - firstTime;
            // Example: 30 hours after first launch the delta is 108000000 ms, which divides to 1,
            // so the check fails. Any delta under 86400000 ms gives 0 and passes. The event
            // argument is not consulted.
            int daysLaunched = (int) (timeDelta / DAYS_TO_MILLIS);
            return daysLaunched < 1;
        }
    };

    public static class EventLogger {

        private String eventName;

        private final AnalyticsProvider provider;
        private final Map<String, String> params = new HashMap<>();
        private boolean inUsage;

        EventLogger(AnalyticsProvider provider) {
            this.provider = provider;
        }

        public EventLogger name(String name) {
            onUsage();
            this.eventName = name;
            return this;
        }

        public EventLogger param(String name, String value) {
            checkStringParam(value);
            return addParam(name, value);
        }

        public EventLogger param(String name, long value) {
            return addParam(name, String.valueOf(value));
        }

        public EventLogger param(String name, double value) {
            return addParam(name, String.valueOf(value));
        }

        private void onUsage() {
            inUsage = true;
        }

        public void log() {
            log(null);
        }

        public void log(Predicate<String> firstCondition) {
            if (eventName == null) {
                throw  new IllegalStateException("You forgot to set eventName");
            }
            // A null condition always sends. Either way reset follows, so a skipped event also
            // frees the logger.
            if (firstCondition == null || firstCondition.evaluate(eventName)) {
                // An empty map is handed over as null rather than as the empty map.
                if (params.isEmpty()) {
                    getAnalytics().logEvent(eventName, null);
                } else {
                    getAnalytics().logEvent(eventName, params);
                }
            }
            reset();
        }

        /**
         * Unlike log, applies no condition and no eventName check, and builds RevenueParams from
         * the Revenue keys.
         */
        public void logRevenue() {
            getAnalytics().logRevenue(eventName, buildParams(params));
            reset();
        }

        /**
         * Keys that were never set give null fields, since Map.get returns null for them.
         */
        private static RevenueParams buildParams(Map<String, String> params) {
            String productId = params.get(AnalyticsEvents.Revenue.PARAM_PRODUCT_ID);
            String orderId = params.get(AnalyticsEvents.Revenue.PARAM_ORDER_ID);
            String price = params.get(AnalyticsEvents.Revenue.PARAM_PRICE);
            String quantity = params.get(AnalyticsEvents.Revenue.PARAM_QUANTITY);
            String currency = params.get(AnalyticsEvents.Revenue.PARAM_CURRENCY);
            return new RevenueParams(orderId, productId, price, quantity, currency);
        }

        private EventLogger addParam(String name, String value) {
            onUsage();
            checkParamName(name);
            params.put(name, value);
            return this;
        }

        /**
         * Names must be 1 to 40 characters long.
         */
        private void checkParamName(String name) {
            int length = name.length();
            if (length == 0 || length > 40) {
                throw new IllegalStateException("Event param name is invalid: " + name);
            }
        }

        /**
         * Values must be 1 to 100 characters; a null value fails earlier with a
         * NullPointerException from length(). The numeric overloads skip this check.
         */
        private void checkStringParam(String value) {
            int length = value.length();
            if (length == 0 || length > 100) {
                throw new IllegalStateException("Event paramValue is too long: " + value);
            }
        }

        /**
         * Clears all state so the pool can hand out this instance again; the same params map is
         * cleared and reused.
         */
        private void reset() {
            inUsage = false;
            eventName = null;
            params.clear();
        }

        private Analytics getAnalytics() {
            return provider.getAnalyticService();
        }

    }
}
