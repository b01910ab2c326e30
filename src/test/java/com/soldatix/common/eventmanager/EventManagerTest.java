/*
 * Checks RegularEventManager. Handlers are registered per event class with an optional priority,
 * and a dispatch calls those registered for the event's class, highest priority first. recorder
 * appends "name:EventClass" to the shared calls list so the order can be compared. HeadlessGdx is
 * started before each test.
 */
package com.soldatix.common.eventmanager;

import com.badlogic.gdx.utils.Array;
import lv.yarr.testsupport.HeadlessGdx;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventManagerTest {
    static class Ping implements EventInfo {
    }

    static class Pong implements EventInfo {
    }

    private final RegularEventManager events = new RegularEventManager();
    private final Array<String> calls = new Array<>();

    private EventHandler recorder(String name) {
        return (eventInfo, params) -> calls.add(name + ":" + eventInfo.getClass().getSimpleName());
    }

    @Before
    public void setUp() {
        HeadlessGdx.start();
    }

    @Test
    public void dispatchReachesHandlersOfTheEventClassByPriority() {
        events.addHandler(recorder("low"), -100, Ping.class);
        // No priority is given here. The expected order places it between 100 and -100, and one
        // handler can cover several event classes.
        events.addHandler(recorder("default"), Ping.class, Pong.class);
        events.addHandler(recorder("high"), 100, Ping.class);

        events.dispatchEvent(new Ping());
        events.dispatchEvent(new Pong());

        assertEquals("[high:Ping, default:Ping, low:Ping, default:Pong]", calls.toString());
    }

    @Test
    public void duplicateHandlerIsIgnoredAndRemovalIsByHandler() {
        EventHandler handler = recorder("h");
        events.addHandler(handler, Ping.class);
        // Adding the same handler again, even with another priority, is expected to be ignored, so
        // one dispatch gives one call.
        events.addHandler(handler, 50, Ping.class);
        events.dispatchEvent(new Ping());
        assertEquals(1, calls.size);

        // The overload without event classes is expected to remove the handler, so the next
        // dispatch adds nothing.
        events.removeHandler(handler);
        events.dispatchEvent(new Ping());
        assertEquals(1, calls.size);
    }

    @Test
    public void handlersChangedDuringDispatchApplyFromTheNextDispatch() {
        EventHandler late = recorder("late");
        // A one-element array lets the lambda refer to itself, since a lambda cannot name the
        // local variable it is being assigned to.
        EventHandler[] removing = new EventHandler[1];
        removing[0] = (eventInfo, params) -> {
            calls.add("removing");
            events.removeHandler(removing[0], Ping.class);
            events.addHandler(late, Ping.class);
        };
        events.addHandler(removing[0], 10, Ping.class);
        events.addHandler(recorder("other"), Ping.class);

        events.dispatchEvent(new Ping());
        events.dispatchEvent(new Ping());

        // The first dispatch still calls other but not late, because changes made during a
        // dispatch apply only to the next one. By the second dispatch removing is gone, and late
        // runs after other, both at default priority and added in that order.
        assertEquals("[removing, other:Ping, other:Ping, late:Ping]", calls.toString());
    }
}
