package lv.yarr.defence.events;

import com.badlogic.gdx.Gdx;
import com.soldatix.common.eventmanager.EventInfo;

import lv.yarr.defence.App;

/**
 * Suspends the whole app while an outside flow, such as a store purchase or restore, is in
 * progress. A hold takes the App-wide pause under this class's tag, so screens get no time until
 * the release; listeners on the App-wide bus are told about both changes. Holds don't stack: a
 * second hold while suspended does nothing, and one release ends the suspension.
 */
public class GlobalSuspendEvent implements EventInfo {
    private static final String TAG = GlobalSuspendEvent.class.getSimpleName();

    private static final GlobalSuspendEvent inst = new GlobalSuspendEvent();

    private boolean suspended;

    /** True for a hold, false for a release. */
    public boolean isSuspended() {
        return suspended;
    }

    public static void dispatchHold() {
        dispatch(true);
    }

    public static void dispatchRelease() {
        dispatch(false);
    }

    private static void dispatch(boolean suspended) {
        if (!App.isInst()) {
            Gdx.app.error(TAG, "App is not initialized, suspend state is not changed: " + suspended);
            return;
        }
        App app = App.inst();
        // Only real changes pass, so a repeated hold doesn't need two releases and an unmatched
        // release does nothing. A hold still goes through when the app dropped every pause in the
        // meantime (PauseManager.releaseAll on restart).
        if (inst.suspended == suspended
                && !(suspended && !app.getPauseManager().isPauseActive())) return;

        if (suspended) {
            app.getPauseManager().holdPause(TAG);
        } else {
            app.getPauseManager().releasePause(TAG);
        }

        inst.suspended = suspended;
        app.getEvents().dispatchEvent(inst);
    }
}
