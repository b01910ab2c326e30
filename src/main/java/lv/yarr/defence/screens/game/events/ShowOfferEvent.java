/*
 * Carries an OfferSystem.OfferData through one reused static event; dispatch takes the data before
 * the event manager and leaves the field set afterwards.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.systems.OfferSystem;

public class ShowOfferEvent implements EventInfo {

    private static final ShowOfferEvent inst = new ShowOfferEvent();

    private OfferSystem.OfferData offerData;

    public static void dispatch(OfferSystem.OfferData offerData, EventManager eventManager) {
        inst.offerData = offerData;
        eventManager.dispatchEvent(inst);
    }

    public OfferSystem.OfferData getOfferData() {
        return offerData;
    }

}
