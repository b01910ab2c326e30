/*
 * Tracks one upgrade's level against a fixed cap and prices each level geometrically from a first
 * price. Within this class, levelUp is the only path that notifies signal listeners.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.signals.Signal;

import lv.yarr.defence.screens.game.GameMath;

public class Upgrade {

    private final int maxLevel;

    private int currentLevel = 0;
    private double firstPrice;
    private float priceMul;

    public final Signal<Upgrade> signal = new Signal<>();

    public Upgrade(double firstPrice, float priceMul, int maxLevel) {
        this.firstPrice = firstPrice;
        this.priceMul = priceMul;
        this.maxLevel = maxLevel;
    }

    /**
     * Neither clamps to maxLevel nor dispatches the signal.
     */
    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public boolean levelUp() {
        if (isMaxLevel()) return false;
        currentLevel++;
        signal.dispatch(this);
        return true;
    }

    public boolean isMaxLevel() {
        // Uses >= so a level set above the cap still counts as maxed.
        return currentLevel >= maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public double getNextPrice() {
        return getPriceForLevel(getCurrentLevel());
    }

    /**
     * Price is firstPrice times priceMul raised to level. A first price of 100 with multiplier 1.5
     * gives 100, 150 and 225 for levels 0, 1 and 2, before GameMath rounding.
     */
    public double getPriceForLevel(int level) {
        return GameMath.roundSmallNumbers(firstPrice * Math.pow(priceMul, level));
    }

}
