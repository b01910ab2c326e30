/*
 * Maps a number to the value of the first range whose inclusive min..max holds it. Ranges are kept
 * in the order given, and a caller can step from one range to the next.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.utils.Array;

public class RangeNumCollection {
    private Array<RangeNum> rangeNums = new Array<RangeNum>();

    public RangeNumCollection(final RangeNum... rangeNums) {
        for (final RangeNum rangeNum : rangeNums) {
            this.rangeNums.add(rangeNum);
        }
    }

    /**
     * Falls back to the last range when nothing matches: ranges [0,10]→1 and [11,20]→2 give 2 for
     * 25, and also for 10.5, which lies in the gap.
     */
    public float getValue(final float forValue) {
        return getRange(forValue, true).value;
    }

    public float getValue(final float forValue, final float defaultValue) {
        final RangeNum range = getRange(forValue, false);
        if (range != null) {
            return range.value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Both ends are inclusive and ranges are checked in order, so with overlapping ranges the
     * earlier one wins; tryLast on an empty collection throws.
     */
    public RangeNum getRange(final float forValue, final boolean tryLast) {
        for (int i = 0; i < rangeNums.size; i++) {
            if (forValue >= rangeNums.get(i).min && forValue <= rangeNums.get(i).max) {
                return rangeNums.get(i);
            }
        }

        if (tryLast) {
            return rangeNums.get(rangeNums.size - 1);
        } else {
            return null;
        }
    }

    /**
     * Found by identity, so only an instance held in this collection works; the last range or an
     * unknown one gives null.
     */
    public RangeNum getNextRange(final RangeNum rangeNum) {
        for (int i = 0; i < rangeNums.size; i++) {
            if (rangeNums.get(i) == rangeNum) {
                final int nextIndex = i + 1;
                if (nextIndex < rangeNums.size) {
                    return rangeNums.get(nextIndex);
                }
                return null;
            }
        }
        return null;
    }

    public static class RangeNum {
        public float min, max, value;

        public RangeNum(final float min, final float max, final float value) {
            this.min = min;
            this.max = max;
            this.value = value;
        }
    }
}
