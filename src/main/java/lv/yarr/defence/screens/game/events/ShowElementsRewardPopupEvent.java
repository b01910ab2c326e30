/*
 * Wraps an ObjectIntMap keyed by Technology in a newly allocated event on each dispatch, so later
 * calls never overwrite a kept event.
 */
package lv.yarr.defence.screens.game.events;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.Technology;

public class ShowElementsRewardPopupEvent extends ShowRewardPopupEvent {

    private ObjectIntMap<Technology> elements;

    public ObjectIntMap<Technology> getElements() {
        return elements;
    }

    public static void dispatch(EventManager eventManager, ObjectIntMap<Technology> elements) {
        ShowElementsRewardPopupEvent event = new ShowElementsRewardPopupEvent();
        // The map reference itself is stored, so changes the caller makes to that map afterwards
        // show through the event.
        event.elements = elements;
        eventManager.dispatchEvent(event);
    }

}
