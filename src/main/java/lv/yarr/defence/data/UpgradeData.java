/*
 * Describes one upgrade: its type, its research progress in an owned ResearchData, and its effect,
 * given either as a single improvement coefficient or as a list of values depending on the
 * constructor used. An optional second list of improve values can be attached afterwards. Research
 * state changes reported by ResearchData are broadcast as UpgradeResearchStateChangedEvent.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.utils.FloatArray;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;

public class UpgradeData<T extends UpgradeType> {
    private final ResearchData researchData = new ResearchData();
    private final T upgradeType;
    /**
     * Set to -1 when the value-list constructor is used; hasUpgradeValues tells which form
     * applies.
     */
    private final float improveKoef;
    private final FloatArray upgradeValues;
    private FloatArray improveValues;

    protected UpgradeData(T upgradeType, float improveKoef) {
        this.upgradeType = upgradeType;
        this.improveKoef = improveKoef;
        // Null marks the coefficient form, so hasUpgradeValues returns false.
        this.upgradeValues = null;
    }

    protected UpgradeData(T upgradeType, FloatArray upgradeValues) {
        this.upgradeType = upgradeType;
        this.upgradeValues = upgradeValues;
        this.improveKoef = -1;
    }

    /**
     * Stays null unless set, which hasImproveValues reports; returns this so calls can be chained.
     */
    UpgradeData<T> setImproveValues(FloatArray improveValues) {
        this.improveValues = improveValues;
        return this;
    }

    UpgradeData<T> setUnlocked() {
        researchData.setUnlocked();
        return this;
    }

    UpgradeData<T> setInResearch(float reseachTimeLeft, float time) {
        researchData.setInResearch(reseachTimeLeft, time);
        return this;
    }

    public boolean isLocked() {
        return researchData.getState() == ResearchState.LOCKED;
    }

    public float getImproveKoef() {
        return improveKoef;
    }

    public void research(float deltaTime) {
        // Dispatches only when research returns true, not on every tick.
        if (researchData.research(deltaTime)) {
            UpgradeResearchStateChangedEvent.dispatch(App.inst().getEvents(), this);
        }
    }

    public void unlock() {
        if (researchData.unlock()) {
            UpgradeResearchStateChangedEvent.dispatch(App.inst().getEvents(), this);
        }
    }

    public void setResearchTimeLeft(float timeLeft) {
        // Changes the remaining time without any event.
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

    public T getUpgradeType() {
        return upgradeType;
    }

    ResearchData getResearchData() {
        return researchData;
    }

    public FloatArray getImproveValues() {
        return improveValues;
    }

    public FloatArray getUpgradeValues() {
        return upgradeValues;
    }

    public boolean hasUpgradeValues() {
        return upgradeValues != null;
    }

    public boolean hasImproveValues() {
        return improveValues != null;
    }
}
