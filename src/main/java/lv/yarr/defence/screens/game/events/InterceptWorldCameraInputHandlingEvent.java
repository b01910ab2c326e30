/*
 * Passes a WorldCameraSystem input interceptor to listeners through one reused event instance; the
 * interceptor is set just before dispatch and cleared once dispatch returns.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class InterceptWorldCameraInputHandlingEvent implements EventInfo {

    private static final InterceptWorldCameraInputHandlingEvent inst = new InterceptWorldCameraInputHandlingEvent();

    private WorldCameraSystem.WorldCameraInputInterceptor interceptor;

    public WorldCameraSystem.WorldCameraInputInterceptor getInterceptor() {
        return interceptor;
    }

    public static void dispatch(EventManager eventManager, WorldCameraSystem.WorldCameraInputInterceptor interceptor) {
        inst.interceptor = interceptor;
        eventManager.dispatchEvent(inst);

        // Dropping the reference stops the static instance from keeping the interceptor alive
        // between dispatches.
        inst.interceptor = null;
    }

}
