/*
 * Caps the libGDX frame delta at 1/30 second for per-frame updates.
 */
package lv.yarr.defence.common;

import com.badlogic.gdx.Gdx;

public class TimeUtil {

    public static float getDeltaTimeLimited() {
        return Math.min(Gdx.graphics.getDeltaTime(), 1/30f);
    }

}
