/*
 * Checks BaseAnalyticsService. The builder's first backend and each one added with with() receive
 * every call, an exception from one backend goes to the error handler while the others still get
 * the call, and a backend wrapped by onlyRevenue gets revenue and user calls but no plain events.
 * Service returns params unchanged from apply, so backends see the caller's own map.
 */
package lv.yarr.analytics;

import com.badlogic.gdx.utils.Array;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The analytics fan-out to several backends, and the filters in front of a backend. */
public class BaseAnalyticsServiceTest {
    /** The smallest service: the backends take the string map as it is. */
    static class Service extends BaseAnalyticsService<Map<String, String>> {
        Service(Set<Analytics<Map<String, String>>> impls, ErrorHandler errorHandler) {
            super(impls, errorHandler);
        }

        @Override
        public Map<String, String> apply(Map<String, String> params) {
            return params;
        }
    }

    /**
     * Records each call as text so that order and content can be compared as a single string.
     */
    static class Recorder extends Analytics<Map<String, String>> {
        final Array<String> calls = new Array<>();

        @Override
        public void logEvent(String name, Map<String, String> params) {
            calls.add("event " + name + " " + params);
        }

        @Override
        public void logRevenue(String name, RevenueParams params) {
            calls.add("revenue " + name + " " + params.sku);
        }

        @Override
        public void identifyUser(Map<String, String> params) {
            calls.add("user " + params);
        }

        @Override
        public void onGdprSettingChanged(boolean allowed) {
            calls.add("gdpr " + allowed);
        }
    }

    @Test
    public void everyBackendGetsEachCallEvenWhenAnotherFailsAndFiltersDropOnlyWhatTheyFilter() {
        Recorder all = new Recorder();
        Recorder revenueOnly = new Recorder();
        Analytics<Map<String, String>> failing = new Recorder() {
            @Override
            public void logEvent(String name, Map<String, String> params) {
                throw new IllegalStateException("backend down");
            }
        };
        Array<Exception> errors = new Array<>();
        BaseAnalyticsService.Builder<Map<String, String>, Service> builder =
                new BaseAnalyticsService.Builder<Map<String, String>, Service>(failing) {
                    @Override
                    public Service build() {
                        return new Service(implSet, handler);
                    }
                };
        // failing, passed to the builder's constructor, is the first backend, and revenueOnly is
        // added only through its onlyRevenue wrapper.
        Service service = builder.with(all).with(revenueOnly.onlyRevenue()).errorHandler(errors::add).build();

        service.logEvent("LevelStarted", Collections.singletonMap("level", "3"));
        service.logRevenue("af_purchase", new RevenueParams("o1", "idle_defence.no_ads", "2.99", "1", "USD"));
        service.identifyUser(Collections.singletonMap("rewardedShow", "2"));

        assertEquals("[event LevelStarted {level=3}, revenue af_purchase idle_defence.no_ads, user {rewardedShow=2}]",
                all.calls.toString());
        // onlyRevenue drops the plain event but lets the revenue and identifyUser calls through.
        assertEquals("[revenue af_purchase idle_defence.no_ads, user {rewardedShow=2}]", revenueOnly.calls.toString());
        // Only failing's logEvent throws, so exactly one error is recorded; its revenue and user
        // calls do not throw.
        assertEquals(1, errors.size);
        assertEquals("backend down", errors.first().getMessage());
    }
}
