/*
 * Fans each analytics call out to a set of Analytics implementations that share parameter type P.
 * Events arrive as string maps and are converted once through the subclass's Mapper apply before
 * dispatch. Revenue, identity and consent calls are passed along unchanged. Each implementation
 * call is wrapped, so an exception goes to the ErrorHandler and the remaining implementations
 * still run.
 */
package lv.yarr.analytics;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lv.yarr.functional.Mapper;

public abstract class BaseAnalyticsService<P> extends Analytics<Map<String, String>> implements Mapper<Map<String, String>, P> {
    private Set<Analytics<P>> impls;
    protected ErrorHandler errorHandler;

    protected BaseAnalyticsService(Set<Analytics<P>> impls, ErrorHandler errorHandler) {
        this.impls = impls;
        this.errorHandler = errorHandler;
    }

    @Override
    public void logEvent(String name, Map<String, String> params) {
        // Mapping runs once per event, and every implementation gets the same mapped value; an
        // exception thrown by apply itself is not caught.
        P mappedParams = apply(params);
        for (Analytics<P> impl : impls) {
            try {
                impl.logEvent(name, mappedParams);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    @Override
    public void logRevenue(String name, RevenueParams params) {
        for (Analytics<P> impl : impls) {
            try {
                impl.logRevenue(name, params);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    @Override
    public void identifyUser(Map<String, String> params) {
        for (Analytics<P> impl : impls) {
            try {
                impl.identifyUser(params);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    @Override
    public void onGdprSettingChanged(boolean allowed) {
        for (Analytics<P> impl : impls) {
            try {
                impl.onGdprSettingChanged(allowed);
            } catch (Exception e) {
                errorHandler.handleError(e);
            }
        }
    }

    public static abstract class Builder<P, O extends BaseAnalyticsService<P>> {
        /**
         * The HashSet drops an implementation added twice, and dispatch follows the set's
         * iteration order, not insertion order.
         */
        protected final Set<Analytics<P>> implSet = new HashSet<>();
        /**
         * Errors are discarded unless errorHandler is called.
         */
        protected ErrorHandler handler = ErrorHandler.IGNORE_ERRORS;

        public Builder(Analytics<P> initialImpl) {
            implSet.add(initialImpl);
        }

        public Builder<P, O> with(Analytics<P> impl) {
            implSet.add(impl);
            return this;
        }

        public Builder<P, O> errorHandler(ErrorHandler handler) {
            this.handler = handler;
            return this;
        }

        public abstract O build();
    }
}
