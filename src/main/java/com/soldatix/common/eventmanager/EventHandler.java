/*
 * Callback that an event manager invokes for each dispatched event it is registered for.
 */
package com.soldatix.common.eventmanager;

public interface EventHandler<P extends EventParams> {
    void handle(EventInfo eventInfo, P params);
}
