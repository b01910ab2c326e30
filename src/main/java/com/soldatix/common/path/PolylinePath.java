/*
 * Treats an ordered list of points as a piecewise-linear path and spreads t evenly over the
 * segments, whatever their lengths. Points are collected through Builder. build() runs init, which
 * rejects lists with fewer than two points and fixes the per-segment step. Of the Path methods
 * shown, only valueAt is implemented; the others throw.
 */
package com.soldatix.common.path;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class PolylinePath implements Path<Vector2> {

    /**
     * The share of t covered by one segment, 1/(points - 1), for example 0.25 for five points.
     */
    private float step;
    private final Array<Vector2> points = new Array<Vector2>();

    PolylinePath() {

    }

    private PolylinePath init() {
        if (points.size < 2) throw new IllegalStateException("At least two points must be defined");

        step = 1f / (points.size - 1);
        return this;
    }

    @Override
    public Vector2 valueAt(Vector2 out, float t) {
        // The clamp keeps index + 1 inside the array even for t = 1. With 4 points step is 1/3,
        // and t = 1 gives min(2, 3) = 2.
        int index = Math.min(points.size - 2, (int) (t / step));
        // Position inside the chosen segment, rescaled to 0..1. With 4 points and t = 0.5, index
        // is 1 and tt = (0.5 - 1/3)/(1/3) = 0.5. At t = 1, tt = (1 - 2/3)/(1/3) = 1, so the path
        // ends exactly on the last point.
        float tt = (t - index * step) / step;

        Vector2 start = points.get(index);
        Vector2 end = points.get(index + 1);

        out.x = MathUtils.lerp(start.x, end.x, tt);
        out.y = MathUtils.lerp(start.y, end.y, tt);
        return out;
    }

    @Override
    public Vector2 derivativeAt(Vector2 out, float t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float approximate(Vector2 v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float locate(Vector2 v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float approxLength(int samples) {
        throw new UnsupportedOperationException();
    }

    public static class Builder {
        private final PolylinePath path = new PolylinePath();

        public Builder point(Vector2 newPoint) {
            // The Array stores the reference, not a copy, so later changes to this vector move the
            // path.
            path.points.add(newPoint);
            return this;
        }

        public PolylinePath build() {
            return path.init();
        }

    }
}
