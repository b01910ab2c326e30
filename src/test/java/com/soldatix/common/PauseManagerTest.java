/*
 * PauseManager keeps the pause on while any tag holds it. affect is expected to turn a delta into
 * 0 while paused and pass it through otherwise, and releaseAll to clear a tag that was held twice.
 */
package com.soldatix.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseManagerTest {
    @Test
    public void pauseHoldsWhileAnyTagHoldsIt() {
        PauseManager pause = new PauseManager();
        pause.holdPause("popup");
        pause.holdPause("purchase");
        assertEquals(0f, pause.affect(0.5f), 0f);

        pause.releasePause("popup");
        assertTrue(pause.isPauseActive());
        pause.releasePause("purchase");
        assertFalse(pause.isPauseActive());
        assertEquals(0.5f, pause.affect(0.5f), 0f);

        pause.holdPause("popup");
        pause.holdPause("popup");
        pause.releaseAll();
        assertFalse(pause.isPauseActive());
    }
}
