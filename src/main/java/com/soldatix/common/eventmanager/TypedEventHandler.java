/*
 * Adapts EventHandler to a typed callback by casting the event info to TEvent and dropping the
 * params.
 */
package com.soldatix.common.eventmanager;

public abstract class TypedEventHandler<TEvent extends EventInfo> implements EventHandler<EventParams> {
    @Override
    public final void handle(EventInfo eventInfo, EventParams eventParams) {
        //noinspection unchecked
        handleEvent((TEvent) eventInfo);
    }

    protected abstract void handleEvent(TEvent eventInfo);
}
