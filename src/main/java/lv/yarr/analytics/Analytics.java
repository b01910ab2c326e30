/*
 * Base for analytics sinks, typed by the event-parameter type P, covering events, revenue, user
 * identity and consent. withFilter wraps this instance in a FilteredAnalytics. onlyRevenue builds
 * a filtered instance that drops every plain event and passes every revenue event.
 */
package lv.yarr.analytics;

import java.util.Map;

public abstract class Analytics<P> {

    public abstract void logEvent(String name, P params);

    public abstract void logRevenue(String name, RevenueParams params);

    /**
     * Identifies the application user.
     *
     * @param params id for user
     */
    public abstract void identifyUser(Map<String, String> params);

    /**
     * Sets user consent for data handling
     */
    public abstract void onGdprSettingChanged(boolean allowed);

    public Analytics<P> withFilter(EventsFilter<P> filter) {
        return new FilteredAnalytics<>(this, filter);
    }

    /**
     * Identify and GDPR calls still pass through, because FilteredAnalytics forwards them without
     * filtering.
     */
    public Analytics<P> onlyRevenue() {
        return withFilter(new EventsFilter<P>() {
            @Override
            public boolean filterEvent(String name, P params) {
                return false;
            }

            @Override
            public boolean filterRevenue(String name, RevenueParams params) {
                return true;
            }
        });
    }
}
