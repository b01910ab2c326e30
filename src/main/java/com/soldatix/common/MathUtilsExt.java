package com.soldatix.common;

public class MathUtilsExt {

    private MathUtilsExt() {
    }

    /** Number of decimal digits, sign not counted: 0 gives 1, 42 gives 2, -305 gives 3. */
    public static int length(int value) {
        long abs = Math.abs((long) value);
        int length = 1;
        while (abs >= 10) {
            abs /= 10;
            length++;
        }
        return length;
    }

    /**
     * Maps x from [x0, x1] onto [y0, y1] linearly, holding y0 below the range and y1 above it. For
     * example x 5 in [0, 10] onto [2, 4] gives 3, and x 20 gives 4. When x0 equals x1 the result
     * steps from y0 to y1 at x0.
     */
    public static float lerpCut(float x, float x0, float x1, float y0, float y1) {
        if (x0 == x1) {
            return x < x0 ? y0 : y1;
        }
        float t = (x - x0) / (x1 - x0);
        if (t <= 0f) return y0;
        if (t >= 1f) return y1;
        return y0 + (y1 - y0) * t;
    }

    /**
     * Brings an angle in degrees into [0, 360) with a single wrap, so it suits angles at most one
     * turn outside the range: -30 gives 330 and 370 gives 10.
     */
    public static float normalizeAngleOnce(float degrees) {
        if (degrees < 0f) {
            // A tiny negative angle rounds up to exactly 360 in float, which is 0 again.
            float wrapped = degrees + 360f;
            return wrapped >= 360f ? 0f : wrapped;
        }
        if (degrees >= 360f) return degrees - 360f;
        return degrees;
    }

    /**
     * Brings an angle difference in degrees into [-180, 180) with a single wrap, giving the
     * shorter turn: 270 gives -90 and -200 gives 160.
     */
    public static float normalizeAngleDiffOnce(float degrees) {
        if (degrees < -180f) return degrees + 360f;
        if (degrees >= 180f) return degrees - 360f;
        return degrees;
    }
}
