/*
 * Turns doubles into short display strings for money and counts. Values under 1000 are written
 * whole: formatMoney truncates them and formatRoundNumber rounds them. Larger values are divided
 * by the highest power of a thousand they exceed and get a one-letter suffix. They show two, one
 * or zero decimals depending on whether the scaled value is up to 10, up to 100, or above. The
 * three Formatter constants wrap this for ChangeMoneyAction.
 */
package lv.yarr.defence.common;

import com.soldatix.common.scene2d.actions.ChangeMoneyAction;

public abstract class FormattingUtils {

    static final String FORMAT_1 = "%.2f";
    static final String FORMAT_2 = "%.1f";
    static final String FORMAT_3 = "%.0f";

    public static final ChangeMoneyAction.Formatter formatter = d -> formatMoney(d);
    public static final ChangeMoneyAction.Formatter xFormatter = d -> "x" + formatMoney(d);
    public static final ChangeMoneyAction.Formatter elementsFormatter = d -> "x" + (int)d;

    /**
     * Rounds below 1000, so 999.6 gives "1000", while formatMoney(999.6) gives "999". Negative
     * numbers always take this branch.
     */
    public static String formatRoundNumber(double number) {
        return number < 1000 ? Long.toString(Math.round(number)) : collapseRange(number);
    }

    public static String formatMoney(double number) {
        return collapseRangeExact(number);
    }

    private static String collapseRangeExact(double number) {
        if (number < 1000) {
            return String.valueOf((int) number);
        } else {
            return collapseRange(number);
        }
    }

    /**
     * Example: 12345 exceeds only the 999 threshold, so 12.345 goes to prettyFormat and becomes
     * "12.3k"; 1500 becomes "1.50k".
     */
    private static String collapseRange(double number) {
        if (number > 1e33) {
            return prettyFormat(number / 1e33, "d");
        } else if (number > 1e30) {
            return prettyFormat(number / 1e30, "n");
        } else if (number > 1e27) {
            return prettyFormat(number / 1e27, "o");
        } else if (number > 1e24) {
            return prettyFormat(number / 1e24, "S");
        } else if (number > 1e21) {
            return prettyFormat(number / 1e21, "s");
        } else if (number > 1e18) {
            return prettyFormat(number / 1e18, "Q");
        } else if (number > 999999999999999.0) {
            return prettyFormat(number / 1e15, "q");
        } else if (number > 999999999999.0) {
            return prettyFormat(number / 1e12, "t");
        } else if (number > 999999999.0) {
            return prettyFormat(number / 1e9, "b");
        } else if (number > 999999.0) {
            return prettyFormat(number / 1e6, "m");
        } else if (number > 999.0) {
            return prettyFormat(number / 1000, "k");
        } else {
            return String.format("%.0f", number);
        }
    }

    /**
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private static String prettyFormat(double number, String suffix) {
        if (number > 100) {
            return String.format("%.0f", number) + suffix;
        } else if (number > 10) {
            return String.format("%.1f", number) + suffix;
        } else {
            return String.format("%.2f", number) + suffix;
        }
    }

    public static void main(String[] args) {
        formatMoney(156);
        formatMoney(15);
        formatMoney(1);
    }
}
