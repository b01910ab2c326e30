/*
 * Supplies the Analytics instance that AnalyticsWrapper's event logger looks up on every call.
 */
package lv.yarr.analytics;

public interface AnalyticsProvider {
    Analytics getAnalyticService();
}
