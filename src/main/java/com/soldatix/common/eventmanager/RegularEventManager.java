package com.soldatix.common.eventmanager;

/**
 * Event manager with no per-dispatch data: handlers receive null params.
 */
public class RegularEventManager extends EventManager<EventParams> {

    @Override
    protected EventParams obtainEventParams(EventInfo eventInfo) {
        return null;
    }

    @Override
    protected void freeEventParams(EventParams params) {
    }
}
