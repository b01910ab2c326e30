/*
 * Decorator that forwards events and revenue to the wrapped Analytics only when the EventsFilter
 * accepts them.
 */
package lv.yarr.analytics;

import java.util.Map;

public class FilteredAnalytics<P> extends Analytics<P> {
    private final Analytics<P> impl;
    private final EventsFilter<P> filter;

    /**
     * Package-private, so instances come from Analytics.withFilter.
     */
    FilteredAnalytics(Analytics<P> impl, EventsFilter<P> filter) {
        this.impl = impl;
        this.filter = filter;
    }

    @Override
    public void logEvent(String name, P params) {
        if (filter.filterEvent(name, params)) {
            impl.logEvent(name, params);
        }
    }

    @Override
    public void logRevenue(String name, RevenueParams params) {
        if (filter.filterRevenue(name, params)) {
            impl.logRevenue(name, params);
        }
    }

    /**
     * Identity and consent calls bypass the filter and always reach the wrapped instance.
     */
    @Override
    public void identifyUser(Map<String, String> params) {
        impl.identifyUser(params);
    }

    @Override
    public void onGdprSettingChanged(boolean allowed) {
        impl.onGdprSettingChanged(allowed);
    }
}
