/*
 * Holds the coefficients of y = a·x² + b·x + c, either set directly or fitted through three
 * points, and evaluates y for any x.
 */
package com.soldatix.common;

public class VerticalParabolicEquation {
    private float a;
    private float b;
    private float c;

    public VerticalParabolicEquation init(float a, float b, float c) {
        this.a = a;
        this.b = b;
        this.c = c;
        return this;
    }

    /** Fits the parabola through the three points (x1, y1), (x2, y2) and (x3, y3). */
    public VerticalParabolicEquation init(float x1, float y1, float x2, float y2, float x3, float y3) {
        float dy = y2 - y1;
        // Needs distinct x values and x1 ≠ −x2, or a divisor is zero; e.g. (0,0), (1,1), (2,4)
        // gives rest 0, b 0, a 1, c 0, i.e. y = x².
        float rest = y3 - y1 - (x3 * x3 - x1 * x1) * dy / (x2 * x2 - x1 * x1);
        float sum = x2 + x1;
        b = rest * sum / ((x3 - x1) * (x2 - x3));
        a = -b / sum + dy / (x2 * x2 - x1 * x1);
        c = y1 - a * (x1 * x1) - b * x1;
        return this;
    }

    public float getY(float x) {
        return a * (x * x) + b * x + c;
    }

    @Override
    public String toString() {
        return "a: " + a + " b: " + b + " c: " + c;
    }
}
