/*
 * Moves along a curve whose y comes from a VerticalParabolicEquation set up with the three given
 * points, while x is mapped linearly from start x to end x. One of the set overloads must run
 * before valueAt, because until then startX and xInterval are zero. Of the Path methods shown,
 * only valueAt is implemented.
 */
package com.soldatix.common.path;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.VerticalParabolicEquation;

public class VerticalParabolicPath implements Path<Vector2> {
    private final VerticalParabolicEquation equation = new VerticalParabolicEquation();
    private float startX, endX, xInterval;

    public VerticalParabolicPath set(float startX, float startY, float middleX, float middleY, float endX, float endY) {
        equation.init(startX, startY, middleX, middleY, endX, endY);
        this.startX = startX;
        this.endX = endX;
        // Cached so that valueAt needs only one multiply-add. It is negative when end lies left of
        // start, and then the path runs right to left.
        this.xInterval = this.endX - this.startX;
        return this;
    }

    public VerticalParabolicPath set(Vector2 start, Vector2 mid, Vector2 end) {
        equation.init(start.x, start.y, mid.x, mid.y, end.x, end.y);
        this.startX = start.x;
        this.endX = end.x;
        this.xInterval = this.endX - this.startX;
        return this;
    }

    @Override
    public Vector2 valueAt(Vector2 out, float t) {
        // x moves at a constant rate, so t = 0.5 gives the x halfway between start and end, for
        // example 10 for start 0 and end 20. That is not necessarily the middle point's x.
        float x = startX + t * xInterval;
        return out.set(x, equation.getY(x));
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
}
