/*
 * Runs a one-time grant of elements when the player has none yet. On init, if the cannon and
 * harvester technologies together hold zero elements, it adds up the victory reward for every
 * level below each map's current level and credits the sum through game logic. It subscribes to
 * ElementsAmountChangedEvent at construction and unsubscribes in dispose; update and onResume do
 * nothing.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.defence.App;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.ElementsAmountChangedEvent;
import lv.yarr.defence.logic.GameLogic;
import lv.yarr.defence.screens.game.GameMath;

/*
 * Migrates player's game data adding missing elements based on current levels of the maps.
 */
public class ElementsSystem extends AppSystemAdapter implements EventHandler {

    public ElementsSystem() {
        App.inst().getEvents().addHandler(this, ElementsAmountChangedEvent.class);
    }

    /**
     * Reads the game data from App when called, not at construction.
     */
    public void init() {
        checkElementsMigration();
    }

    private void checkElementsMigration() {
        GameData data = App.inst().getGameData();
        GameLogic logic = App.inst().getGameLogic();

        TechnologiesData techsData = data.getTechnologiesData();

        int elementsTotal =
                techsData.getTechnologyData(Technology.CANNON).getElementsData().getElementsTotal()
                + techsData.getTechnologyData(Technology.HARVESTER).getElementsData().getElementsTotal();
        // Any nonzero total counts as already migrated, so repeated init calls after a grant do
        // nothing. Only the CANNON and HARVESTER totals are checked.
        if (elementsTotal > 0) return;

        Gdx.app.log("ElementsSystem", "Beginning elements migration");

        for (ObjectMap.Entry<MapType, MapData> itMap : data.getMapsData()) {
            MapData mapData = itMap.value;
            // At level 1 or below, the loop range 1..level-1 would be empty, so there is nothing
            // to grant.
            if (mapData.getLevel() <= 1) {
                Gdx.app.log("ElementsSystem", "Migration for " + itMap.key + " skipped");
                continue;
            }

            ObjectIntMap<Technology> accumulatedAmountMap = new ObjectIntMap<>();
            // For example, a map at level 4 accumulates the rewards of levels 1, 2 and 3.
            for (int i=1; i < mapData.getLevel(); ++i) {
                ObjectIntMap<Technology> amountMap = GameMath.evalElementsLevelVictoryReward(itMap.key, i);
                addElementMaps(accumulatedAmountMap, amountMap);
            }

            Gdx.app.log("ElementsSystem", "Elements for " + itMap.key + " level - " + mapData.getLevel() + " :" + accumulatedAmountMap);
            logic.addElements(accumulatedAmountMap);
        }
    }

    /**
     * Adds each count in addable to target, starting absent keys at 0; {CANNON:3} plus {CANNON:2,
     * HARVESTER:1} gives {CANNON:5, HARVESTER:1}.
     */
    private void addElementMaps(ObjectIntMap<Technology> target, ObjectIntMap<Technology> addable) {
        for (ObjectIntMap.Entry<Technology> itEntry : addable) {
            int existing = target.get(itEntry.key, 0);
            target.put(itEntry.key, existing + itEntry.value);
        }
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ElementsAmountChangedEvent) {
            ElementsAmountChangedEvent e = (ElementsAmountChangedEvent) info;

        }
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void dispose() {
        // Removes the handler that the constructor registered.
        App.inst().getEvents().removeHandler(this);
    }

    @Override
    public void onResume() {

    }
}
