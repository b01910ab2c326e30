/*
 * Passes a current map type and a type to select through one reused static event, clearing both
 * after dispatch returns; hasTypeToSelect lets listeners test for a null selection.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.MapType;

public class ShowMapPopupEvent implements EventInfo {

    private static final ShowMapPopupEvent inst = new ShowMapPopupEvent();

    private MapType typeToSelect;
    private MapType currentMapType;

    public MapType getTypeToSelect() {
        return typeToSelect;
    }

    public boolean hasTypeToSelect() {
        return typeToSelect != null;
    }

    public MapType getCurrentMapType() {
        return currentMapType;
    }

    public static void dispatch(EventManager eventManager, MapType type) {
        // The one-argument form uses the same type for both, for example dispatch(m, X) yields
        // currentMapType X and typeToSelect X.
        dispatch(eventManager, type, type);
    }

    public static void dispatch(EventManager eventManager, MapType currentMapType, MapType typeToSelect) {
        inst.typeToSelect = typeToSelect;
        inst.currentMapType = currentMapType;
        eventManager.dispatchEvent(inst);

        // Nulling both fields means hasTypeToSelect returns false on this instance once dispatch
        // has returned.
        inst.typeToSelect = null;
        inst.currentMapType = null;
    }

}
