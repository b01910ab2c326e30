/*
 * Formats a double as its integer part, a dot and fractionalDigits truncated fraction digits,
 * reusing one StringBuilder across calls; main prints sample values.
 */
package com.soldatix.common;

public class NumberFormatter {
    private final int fractionalDigits;
    private final StringBuilder stringBuilder;
    private final float fracMul;

    public NumberFormatter(int fractionalDigits) {
        this.fractionalDigits = fractionalDigits;
        this.stringBuilder = new StringBuilder();
        // This multiplier moves the wanted digits left of the point, e.g. 4 digits gives 10000.
        fracMul = tenPow(this.fractionalDigits);
    }

    public String format(double number) {
        stringBuilder.setLength(0);
        // Working on the magnitude makes the int casts below truncate the same way for both signs.
        if (number < 0) {
            stringBuilder.append("-");
            number = -number;
        }

        // A bias two places below the last digit lifts values stored slightly low, e.g. with 4
        // digits 0.3009999990 becomes 0.3010009990, which gives a fraction part of 3010.
        number += tenPow(-fractionalDigits - 2);
        int intPart = (int)number;
        int fracPart = (int)((number - intPart) * fracMul);

        stringBuilder.append(intPart);
        stringBuilder.append(".");
        // Left-pads with zeros so that small fractions keep their place, using the count from
        // MathUtilsExt.length of fracPart.
        for (int i = 0; i < fractionalDigits - MathUtilsExt.length(fracPart); i++) {
            stringBuilder.append("0");
        }
        stringBuilder.append(fracPart);

        return stringBuilder.toString();
    }

    private int integralLength(float number) {
        int pow = 1;
        while ((int)(number / (int)tenPow(pow)) != 0) pow++;
        return pow;
    }

    private int getDigit(float x, int pos) {
        if (pos < 0) {
            return (int)((x * Math.pow(10, pos)) % 10);
        } else {
            return (int)(Math.round(x * Math.pow(10, pos)) % 10);
        }
    }

    public static void main(String[] args) {
        NumberFormatter f = new NumberFormatter(4);
        System.out.println(f.format(12325));
        System.out.println(f.format(12324.1796875));
        System.out.println(f.format(16394.96875));
        System.out.println(f.format(0.3009999990463257));
        System.out.println(f.format(65656.59375));
        System.out.println(f.format(0));

    }


    /**
     * Builds 10^pow in float by repeated multiplication, or by division when pow is negative; pow
     * 0 gives 1.
     */
    private float tenPow(int pow) {
        float result = 1;

        for (int i = 0; i < pow; i++) {
            result *= 10;
        }
        for (int i = 0; i > pow; i--) {
            result /= 10;
        }

        return result;
    }
}
