/*
 * Describes one shop chest: its closed and open image names, its price and type, and min–max
 * ranges for coin, gem and element rewards. Each set method returns this, so a chest can be built
 * and configured in one expression. The reward fields are public and not final, so other code can
 * replace whole Range objects, not just their bounds.
 */
package lv.yarr.defence.data.shop;

import com.badlogic.gdx.math.MathUtils;

import lv.yarr.defence.data.price.Priceable;

public class ShopChestItemData {
    public String chestImageClosed;
    public String chestImageOpen;

    public final Priceable price;
    public final ShopChestItemType type;

    /**
     * Each range starts at 0 to 0, so a reward that is never set reports isZero.
     */
    public Range coinsReward = new Range();
    public Range gemsReward = new Range();
    public Range elementsReward = new Range();

    public ShopChestItemData(ShopChestItemType type, String chestImageClosed, String chestImageOpen, Priceable price) {
        this.chestImageClosed = chestImageClosed;
        this.chestImageOpen = chestImageOpen;
        this.price = price;
        this.type = type;
    }

    public ShopChestItemData setCoinsReward(int min, int max) {
        coinsReward.set(min, max);
        return this;
    }

    public ShopChestItemData setGemsReward(int min, int max) {
        gemsReward.set(min, max);
        return this;
    }

    public ShopChestItemData setElementsReward(int min, int max) {
        elementsReward.set(min, max);
        return this;
    }

    public Range getCoinsReward() {
        return coinsReward;
    }

    public Range getGemsReward() {
        return gemsReward;
    }

    public Range getElementsReward() {
        return elementsReward;
    }

    /**
     * Integer min–max pair for one reward amount.
     */
    public static class Range {
        private int min;
        private int max;

        public Range() {
            this(0, 0);
        }

        public Range(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * True only when both bounds are 0, as for the gems of a chest whose gem reward was never
         * set.
         */
        public boolean isZero() {
            return min == 0 && max == 0;
        }

        public void set(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Uses libGDX MathUtils.random, which includes both ends, so Range(1, 5) can return any of
         * 1 through 5, and Range(110, 110) always returns 110.
         */
        public int getRandom() {
            return MathUtils.random(min, max);
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

}
