/*
 * Holds the runtime state of one technology: its research progress, its element stock and level,
 * and the upgrades registered under it. Research calls are passed to an owned ResearchData, and
 * when that reports a state change the change is broadcast through the app-wide event bus. Element
 * and level changes update the stored value first and dispatch their event afterwards, so
 * listeners read the new value. Upgrades are kept both in insertion order and in a map keyed by
 * upgrade type.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.ElementsAmountChangedEvent;
import lv.yarr.defence.data.events.TechnologyLevelChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;

public class TechnologyData<T extends UpgradeType> {

    private final Array<UpgradeData<T>> upgrades = new Array<UpgradeData<T>>();
    private final ObjectMap<T, UpgradeData<T>> upgradeMap = new ObjectMap<T, UpgradeData<T>>();
    private final Technology technology;
    private final ResearchData researchData = new ResearchData();
    private final ElementsData elementsData = new ElementsData();

    public TechnologyData(Technology technology) {
        this.technology = technology;
        // The level starts from the technology's default level rather than zero.
        elementsData.setCurrentLevel(technology.defaultLevel);
    }

    /**
     * Package-private setter that returns this so calls can be chained; unlike unlock, it
     * dispatches no event.
     */
    TechnologyData<T> setUnlocked() {
        researchData.setUnlocked();
        return this;
    }

    TechnologyData<T> setInResearch(float reseachTimeLeft, float time) {
        researchData.setInResearch(reseachTimeLeft, time);
        return this;
    }

    public boolean isLocked() {
        return researchData.getState() == ResearchState.LOCKED;
    }

    public void research(float deltaTime) {
        // An event is sent only when research returns true; ticks that merely reduce the time left
        // stay silent.
        if (researchData.research(deltaTime)) {
            TechnologyResearchStateChangedEvent.dispatch(App.inst().getEvents(), this);
        }
    }

    public void unlock() {
        if (researchData.unlock()) {
            TechnologyResearchStateChangedEvent.dispatch(App.inst().getEvents(), this);
        }
    }

    /**
     * Overwrites the remaining time directly and sends no event.
     */
    public void setResearchTimeLeft(float timeLeft) {
        researchData.setResearchTimeLeft(timeLeft);
    }

    public ResearchState getResearchState() {
        return researchData.getState();
    }

    public float getResearchTimeLeft() {
        return researchData.getResearchTimeLeft();
    }

    public float getResearchTimeTotal() {
        return researchData.getResearchTimeTotal();
    }

    public void addUpgradeData(UpgradeData<T> upgradeData) {
        upgrades.add(upgradeData);
        // A second upgrade with the same type replaces the map entry, but both stay in the list.
        upgradeMap.put(upgradeData.getUpgradeType(), upgradeData);
    }

    public UpgradeData<T> getUpgradeData(T type) {
        return upgradeMap.get(type);
    }

    /**
     * Returns the live array, so adding to it bypasses the type map.
     */
    public Array<UpgradeData<T>> getUpgrades() {
        return upgrades;
    }

    public Technology getTechnology() {
        return technology;
    }

    ResearchData getResearchData() {
        return researchData;
    }

    public ElementsData getElementsData() {
        return elementsData;
    }


    public int getElementsLeft() {
        return elementsData.getElementsLeft();
    }

    public void spendElements(int elements) {
        // The check comes before any change, so a failed spend leaves the stock untouched and
        // sends no event.
        if (elementsData.getElementsLeft() < elements) throw new RuntimeException("Not enough elements! " + technology);
        // The old value is captured first so the event carries both amounts; with 10 left,
        // spending 3 sends old 10 and new 7.
        int oldValue = elementsData.getElementsLeft();
        elementsData.changeElements(-elements);
        ElementsAmountChangedEvent.dispatch(App.inst().getEvents(), technology, oldValue, elementsData.getElementsLeft());
    }

    public void addElements(int elements) {
        int oldValue = elementsData.getElementsLeft();
        elementsData.changeElements(elements);
        ElementsAmountChangedEvent.dispatch(App.inst().getEvents(), technology, oldValue, elementsData.getElementsLeft());
    }

    public void addLevel() {
        // Each call raises the level by exactly one and then notifies listeners.
        elementsData.setCurrentLevel(elementsData.getCurrentLevel() + 1);
        TechnologyLevelChangedEvent.dispatch(App.inst().getEvents(), this);
    }

    public int getCurrentLevel() {
        return elementsData.getCurrentLevel();
    }
}
