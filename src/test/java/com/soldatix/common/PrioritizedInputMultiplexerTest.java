/*
 * Checks that PrioritizedInputMultiplexer offers a touch to processors from the highest priority
 * down and stops at the first one that returns true. It also checks that a pointer outside the
 * allowed count is refused.
 */
package com.soldatix.common;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Array;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PrioritizedInputMultiplexerTest {
    private final Array<String> log = new Array<>();

    private InputAdapter processor(String name, boolean handles) {
        return new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                log.add(name);
                return handles;
            }
        };
    }

    @Test
    public void higherPriorityGetsEventsFirstAndAHandledEventStops() {
        PrioritizedInputMultiplexer input = new PrioritizedInputMultiplexer();
        input.addProcessor(processor("back", true), -Integer.MAX_VALUE);
        input.addProcessor(processor("world", false), 0);
        input.addProcessor(processor("hud", true), 50);
        input.addProcessor(processor("touchOverlay", false), 1000);

        input.touchDown(0, 0, 0, 0);
        // touchOverlay (1000) declines and hud (50) handles the touch, so world and back never see
        // it.
        assertEquals("[touchOverlay, hud]", log.toString());

        input.setMaxPointers(1);
        // With only one pointer allowed, pointer 1 is refused before any processor runs, so the
        // log stays at two entries.
        assertFalse(input.touchDown(0, 0, 1, 0));
        assertEquals(2, log.size);
    }
}
