/*
 * Drives the purchase of one upgrade type on one building. The price is a one-shot override if one
 * is set, otherwise the Upgrade's next price. A subclass decides whether the purchase succeeds,
 * and on success an event is dispatched and the override cleared. Improvement percentages are
 * derived from the UpgradeData's value tables, and unlock state comes from its research state.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.gdx.utils.FloatArray;

import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.events.UpgradeDeactivateEvent;

public abstract class ModuleUpgradeHandler<T extends UpgradeType> {

    private final UpgradeData<T> upgradeData;
    private final Upgrade upgrade;

    /**
     * An override stays in force until a successful upgrade clears it, so failed attempts keep
     * reusing the overridden price.
     */
    private boolean nextPriceOverride;
    private double nextPriceOverrideValue;

    public ModuleUpgradeHandler(UpgradeData<T> upgradeData, Upgrade upgrade) {
        this.upgradeData = upgradeData;
        this.upgrade = upgrade;
    }

    /**
     * The event carries whatever level the Upgrade reports after the subclass call returns.
     */
    public void tryUpgrade(GameContext ctx, UpgradeHandler handler) {
        if (tryPerformUpgrade(getUpgradePrice())) {
            UpgradeDeactivateEvent.dispatch(ctx.getEvents(), handler.getBuilding(), upgrade.getCurrentLevel());
            nextPriceOverride = false;
        }
    }

    public int getImprovePercent(int level) {
        float koef = upgradeData.getImproveKoef();
        if (upgradeData.hasImproveValues()) {
            // Explicit per-level percentages win; the list starts at level 1, so level 1 reads
            // index 0.
            koef = upgradeData.getImproveValues().get(level - 1);
        } else if (upgradeData.hasUpgradeValues()) {
            FloatArray values = upgradeData.getUpgradeValues();
            // Needs an entry for both level and level minus one, so valid levels run from 1 to
            // size minus 1.
            if (level < 1 || level >= values.size) throw new IllegalStateException("Invalid request for level: " + level);
            float value = values.get(level);
            float prevValue = values.get(level - 1);
            // Change is taken relative to the previous value in either direction, so falling
            // values also give a positive figure. Values 10 then 12 at level 1 give 0.2, and 2.0
            // then 1.5 give 0.25.
            if (value < prevValue) {
                koef = (prevValue - value) / prevValue;
            } else {
                koef = (value - prevValue) / prevValue;
            }
        }
        // Converts the fraction to a whole percent, so 0.25 becomes 25; with no value lists the
        // base improve coefficient is used as is.
        return Math.round(koef * 100f);
    }

    public void setNextPriceOverride(double nextPriceOverrideValue) {
        this.nextPriceOverride = true;
        this.nextPriceOverrideValue = nextPriceOverrideValue;
    }

    public double getUpgradePrice() {
        return nextPriceOverride ? nextPriceOverrideValue : upgrade.getNextPrice();
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public boolean isUnlocked() {
        return upgradeData.getResearchState() == ResearchState.UNLOCKED;
    }

    protected abstract boolean tryPerformUpgrade(double price);

    public T getUpgradeType() {
        return upgradeData.getUpgradeType();
    }

}
