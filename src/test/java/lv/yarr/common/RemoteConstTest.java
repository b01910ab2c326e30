package lv.yarr.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** With no remote value (the desktop has no remote config) every key reads its default. */
public class RemoteConstTest {
    @Test
    public void keysReadTheirDefaultsAndAnUnknownKeyIsRefused() {
        lv.yarr.testsupport.HeadlessGdx.start();
        assertEquals(6, RemoteConst.getInt(RemoteConst.SKIP_INTERSTITIAL_BEFORE_LEVEL));
        assertEquals(300.0, RemoteConst.getDouble(RemoteConst.FIRST_OBSTACLE_REMOVAL_KEY), 0);
        assertEquals(1.11f, RemoteConst.getFloat(RemoteConst.OBSTACLE_REMOVAL_PRICE_POW_MUL_KEY), 0);
        assertTrue(RemoteConst.getBoolean(RemoteConst.SKILLS_ENABLED));
        assertEquals("", RemoteConst.getString(RemoteConst.LEVEL_DATA_KEY));
        // A float default does not parse as an int: the reader gets 0.
        assertEquals(0, RemoteConst.getInt(RemoteConst.DRAG_ORIGIN_BUILDING_OFFSET));
        try {
            RemoteConst.getString("noSuchKey");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Set default value for key noSuchKey", expected.getMessage());
        }
    }
}
