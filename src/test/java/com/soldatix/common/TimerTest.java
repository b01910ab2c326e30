/*
 * Timer counts down by the deltas given to update and calls its listener when time runs out. The
 * tests check that it fires once, that its own listener may restart it, and that reset stops it
 * without firing.
 */
package com.soldatix.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TimerTest {
    private int fired;

    @Test
    public void countsDownAndCallsTheListenerOnce() {
        Timer timer = new Timer();
        timer.start(1f, () -> fired++);

        timer.update(0.25f);
        // One second minus 0.25 leaves 0.75 of the duration.
        assertEquals(0.75f, timer.getTimeLeftPercentage(), 1e-6f);
        timer.update(0.8f);
        // The 0.8 step already goes past zero (0.25 + 0.8 = 1.05), so this extra update must not
        // fire again.
        timer.update(1f);

        assertEquals(1, fired);
        assertFalse(timer.isRunning());
    }

    @Test
    public void listenerMayRestartAndResetStopsWithoutFiring() {
        Timer timer = new Timer();
        timer.start(0.5f, () -> {
            fired++;
            if (fired < 3) timer.restart();
        });
        // Each 0.5 step uses up the whole period. The first three updates fire, the third listener
        // call does not restart, and the last two updates do nothing.
        for (int i = 0; i < 5; i++) timer.update(0.5f);
        assertEquals(3, fired);

        timer.restart();
        timer.reset();
        timer.update(1f);
        assertEquals(3, fired);
        timer.restart();
        assertTrue(timer.isRunning());
    }
}
