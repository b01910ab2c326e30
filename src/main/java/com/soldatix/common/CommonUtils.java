package com.soldatix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class CommonUtils {

    private CommonUtils() {
    }

    /** Returns -1, 0 or 1, so the result can be used as a sign. */
    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** Returns -1, 0 or 1, ordered as Float.compare (so -0.0 is below 0.0 and NaN above all). */
    public static int compare(float a, float b) {
        return Integer.signum(Float.compare(a, b));
    }

    /** Horizontal share of a size the alignment points at: left 0, center 0.5, right 1. */
    public static float getAlignFactorX(int align) {
        if ((align & Align.left) != 0) return 0f;
        if ((align & Align.right) != 0) return 1f;
        return 0.5f;
    }

    /** Vertical share of a size the alignment points at: bottom 0, center 0.5, top 1. */
    public static float getAlignFactorY(int align) {
        if ((align & Align.bottom) != 0) return 0f;
        if ((align & Align.top) != 0) return 1f;
        return 0.5f;
    }

    /**
     * Diagonal of the screen in inches, from the window size in pixels and the display's pixels
     * per inch. Returns 0 when the backend reports no pixel density.
     */
    public static float getScreenSize() {
        float ppiX = Gdx.graphics.getPpiX();
        float ppiY = Gdx.graphics.getPpiY();
        if (ppiX <= 0f || ppiY <= 0f) return 0f;

        float widthInches = Gdx.graphics.getWidth() / ppiX;
        float heightInches = Gdx.graphics.getHeight() / ppiY;
        return (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    /** A random element; the array must not be empty. */
    public static float random(float[] values) {
        return values[MathUtils.random(values.length - 1)];
    }

    /** A random element; the array must not be empty. */
    public static int random(int[] values) {
        return values[MathUtils.random(values.length - 1)];
    }
}
