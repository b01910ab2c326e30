/*
 * Publishes a message with optional extra Actor content and an extra delay through one reused
 * static event; each overload writes all three fields before dispatching.
 */
package lv.yarr.defence.screens.game.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowMessagePopupEvent implements EventInfo {

    private static final ShowMessagePopupEvent inst = new ShowMessagePopupEvent();
    private String message;
    private Actor additionalContent;
    private float additionalDelay;

    public String getMessage() {
        return message;
    }

    public Actor getAdditionalContent() {
        return additionalContent;
    }

    public float getAdditionalDelay() {
        return additionalDelay;
    }

    public static void dispatch(EventManager eventManager, String message) {
        // The short form resets content to null and delay to 0, so values from a previous
        // long-form call are not carried into this dispatch.
        inst.additionalContent = null;
        inst.message = message;
        inst.additionalDelay = 0;
        eventManager.dispatchEvent(inst);
    }

    /**
     * Fields are left set after dispatch, so the instance keeps this content and delay until the
     * next call overwrites them.
     */
    public static void dispatch(EventManager eventManager, String message, Actor additionalContent, float additionalDelay) {
        inst.additionalContent = additionalContent;
        inst.message = message;
        inst.additionalDelay = additionalDelay;
        eventManager.dispatchEvent(inst);
    }

}
