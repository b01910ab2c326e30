/*
 * Combines several Analytics backends into one service and fans Android lifecycle callbacks out to
 * the backends that implement AndroidLifecycleListener. create returns a Builder whose build
 * passes its implSet and handler to the private constructor. That constructor picks out the
 * lifecycle-aware backends once. Each lifecycle method calls every collected listener and sends
 * any exception to the error handler, so one failing backend does not stop the others.
 */
package tower.defense.game.android.analytics;

import android.app.Application;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.BaseAnalyticsService;
import lv.yarr.analytics.ErrorHandler;

public final class AndroidAnalyticsService extends BaseAnalyticsService<Map> implements AndroidLifecycleListener {

    public static BaseAnalyticsService.Builder<Map, AndroidAnalyticsService> create(Analytics<Map> baseImplementation) {
        return new Builder<Map, AndroidAnalyticsService>(baseImplementation) {
            @Override
            public AndroidAnalyticsService build() {
                return new AndroidAnalyticsService(implSet, handler);
            }
        }.with(baseImplementation);
    }

    /**
     * A HashSet keeps each listener once but has no defined iteration order, so backends get
     * lifecycle calls in no fixed order.
     */
    private Set<AndroidLifecycleListener> lifecycleListeners = new HashSet<>();

    private AndroidAnalyticsService(Set<Analytics<Map>> implSet, ErrorHandler errorHandler) {
        super(implSet, errorHandler);

        // The listeners are collected only here, from the set given at build time.
        for (Analytics<Map> impl : implSet) {
            if (impl instanceof AndroidLifecycleListener) {
                lifecycleListeners.add((AndroidLifecycleListener) impl);
            }
        }
    }

    /**
     * Parameters pass through unchanged, so the event payload type is the raw map. The game sends
     * an event without parameters as null; the backends get an empty map for it.
     */
    @Override public Map apply(Map<String, String> map) { return map != null ? map : Collections.emptyMap(); }

    @Override
    public void onStart(Application application) {
        for (AndroidLifecycleListener listener : lifecycleListeners) {
            // Each call is wrapped separately so the loop goes on to the remaining listeners after
            // an exception.
            try {
                listener.onStart(application);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    @Override
    public void onResume(Application application) {
        for (AndroidLifecycleListener listener : lifecycleListeners) {
            try {
                listener.onResume(application);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    @Override
    public void onPause(Application application) {
        for (AndroidLifecycleListener listener : lifecycleListeners) {
            try {
                listener.onPause(application);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    @Override
    public void onCreate(Application application) {
        for (AndroidLifecycleListener listener : lifecycleListeners) {
            try {
                listener.onCreate(application);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }
}
