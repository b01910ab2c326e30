package lv.yarr.analytics;

/**
 * FilteredAnalytics consults this before each event. identifyUser and GDPR changes bypass it.
 */
public interface EventsFilter<P> {
    /**
     * Filters all incoming events
     *
     * @param name   event name
     * @param params event params
     * @return true if event can be sent and false otherwise
     */
    boolean filterEvent(String name, P params);

    /**
     * Filters all incoming revenue events
     *
     * @param name   event name
     * @param params revenue params
     * @return true if event can be sent and false otherwise
     */
    boolean filterRevenue(String name, RevenueParams params);
}
