package com.soldatix.common.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * Draws a pie slice of a texture region, for radial progress and cooldown indicators. The slice
 * starts at the {@link StartAngle} ray from the center and sweeps {@link #setAngle(float) angle}
 * degrees clockwise or counterclockwise: 0 draws nothing, 90 a quarter and 360 the whole region.
 * The slice is cut along the true angle of the drawn rectangle, and the texture is never squeezed.
 * <p>
 * The batch color tints the slice, as for any drawable. The minimum size is the region's size.
 */
public class RadialDrawable extends BaseDrawable implements TransformDrawable {
    /** At most 5 triangles: start to first corner, 3 corner to corner, last corner to end. */
    private static final int MAX_TRIANGLES = 5;
    /** Each triangle is drawn as a quad whose last two vertices are the same. */
    private static final int QUAD_SIZE = 20;
    private static final int VERTEX_SIZE = 5;

    /** Where the slice begins, as a direction from the center. */
    public enum StartAngle {
        RIGHT(0f),
        TOP(90f),
        LEFT(180f),
        BOTTOM(270f);

        /** Degrees counterclockwise from the +x axis. */
        public final float degrees;

        StartAngle(float degrees) {
            this.degrees = degrees;
        }
    }

    private final TextureRegion region;
    private StartAngle startAngle = StartAngle.TOP;
    private boolean clockwise = true;
    private float angle = 360f;

    private final float[] vertices = new float[MAX_TRIANGLES * QUAD_SIZE];
    /** Outline points of the slice in local coordinates, as x,y pairs. */
    private final float[] outline = new float[(MAX_TRIANGLES + 1) * 2];
    /** Sweep distances of the corners inside the slice, kept sorted. */
    private final float[] cornerTravel = new float[4];

    public RadialDrawable(TextureRegion region) {
        if (region == null) throw new IllegalArgumentException("region cannot be null");
        this.region = region;
        setMinWidth(region.getRegionWidth());
        setMinHeight(region.getRegionHeight());
    }

    public TextureRegion getRegion() {
        return region;
    }

    public StartAngle getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(StartAngle startAngle) {
        if (startAngle == null) throw new IllegalArgumentException("startAngle cannot be null");
        this.startAngle = startAngle;
    }

    public boolean isClockwiseDirection() {
        return clockwise;
    }

    /**
     * True sweeps clockwise from the start ray (TOP, then right side), false counterclockwise.
     */
    public void setClockwiseDirection(boolean clockwise) {
        this.clockwise = clockwise;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * The sweep in degrees, clamped to 0..360. For example, 270 with TOP and clockwise leaves the
     * top-left quarter empty.
     */
    public void setAngle(float angle) {
        this.angle = MathUtils.clamp(angle, 0f, 360f);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        draw(batch, x, y, 0f, 0f, width, height, 1f, 1f, 0f);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation) {
        if (angle <= 0f || width <= 0f || height <= 0f) return;

        int points = computeOutline(width, height);

        float color = batch.getPackedColor();
        float u = region.getU();
        float v2 = region.getV2();
        float du = region.getU2() - u;
        float dv = region.getV() - v2;

        float cos = 1f, sin = 0f;
        if (rotation != 0f) {
            cos = MathUtils.cosDeg(rotation);
            sin = MathUtils.sinDeg(rotation);
        }

        float[] vertices = this.vertices;
        float[] outline = this.outline;
        float centerX = width * 0.5f;
        float centerY = height * 0.5f;
        int idx = 0;
        for (int i = 0; i < points - 1; i++) {
            float ax = outline[i * 2], ay = outline[i * 2 + 1];
            float bx = outline[i * 2 + 2], by = outline[i * 2 + 3];
            // Triangle (center, a, b) as the quad (center, a, b, b).
            idx = putVertex(vertices, idx, centerX, centerY, x, y, originX, originY, width, height, scaleX, scaleY, cos, sin, color, u, v2, du, dv);
            idx = putVertex(vertices, idx, ax, ay, x, y, originX, originY, width, height, scaleX, scaleY, cos, sin, color, u, v2, du, dv);
            idx = putVertex(vertices, idx, bx, by, x, y, originX, originY, width, height, scaleX, scaleY, cos, sin, color, u, v2, du, dv);
            idx = putVertex(vertices, idx, bx, by, x, y, originX, originY, width, height, scaleX, scaleY, cos, sin, color, u, v2, du, dv);
        }
        if (idx > 0) {
            batch.draw(region.getTexture(), vertices, 0, idx);
        }
    }

    /**
     * Fills {@link #outline} with the slice's boundary points in sweep order: the start point, the
     * rectangle corners passed on the way, and the end point. Consecutive points lie on the same
     * edge, so the fan of triangles from the center covers the slice exactly. Returns the count.
     */
    private int computeOutline(float width, float height) {
        float halfW = width * 0.5f;
        float halfH = height * 0.5f;
        float sweep = angle;
        float start = startAngle.degrees;
        float dir = clockwise ? -1f : 1f;

        // Corner directions, counterclockwise from +x: top-right, top-left, bottom-left,
        // bottom-right.
        float cornerDeg = (float) Math.toDegrees(Math.atan2(halfH, halfW));
        int corners = 0;
        for (int i = 0; i < 4; i++) {
            float corner;
            switch (i) {
                case 0: corner = cornerDeg; break;
                case 1: corner = 180f - cornerDeg; break;
                case 2: corner = 180f + cornerDeg; break;
                default: corner = 360f - cornerDeg; break;
            }
            float travel = normalize((corner - start) * dir);
            if (travel > 0f && travel < sweep) {
                // Insertion keeps the travels sorted.
                int j = corners++;
                while (j > 0 && cornerTravel[j - 1] > travel) {
                    cornerTravel[j] = cornerTravel[j - 1];
                    j--;
                }
                cornerTravel[j] = travel;
            }
        }

        int count = 0;
        count = putBoundaryPoint(count, start, halfW, halfH);
        for (int i = 0; i < corners; i++) {
            count = putBoundaryPoint(count, start + dir * cornerTravel[i], halfW, halfH);
        }
        count = putBoundaryPoint(count, start + dir * sweep, halfW, halfH);
        return count;
    }

    /** Maps degrees to [0, 360). */
    private static float normalize(float degrees) {
        degrees %= 360f;
        return degrees < 0f ? degrees + 360f : degrees;
    }

    /** Where the ray from the center at the given angle leaves the rectangle, in local coordinates. */
    private int putBoundaryPoint(int count, float degrees, float halfW, float halfH) {
        double rad = Math.toRadians(degrees);
        float dx = (float) Math.cos(rad);
        float dy = (float) Math.sin(rad);
        float absX = Math.abs(dx);
        float absY = Math.abs(dy);
        float t;
        if (absX * halfH >= absY * halfW) {
            t = halfW / absX;
        } else {
            t = halfH / absY;
        }
        float px = MathUtils.clamp(halfW + dx * t, 0f, halfW * 2f);
        float py = MathUtils.clamp(halfH + dy * t, 0f, halfH * 2f);
        outline[count * 2] = px;
        outline[count * 2 + 1] = py;
        return count + 1;
    }

    /**
     * Writes one vertex: the local point (lx, ly) is scaled and rotated around the origin, then
     * moved to (x, y); the UV comes from the point's place in the unscaled rectangle.
     */
    private static int putVertex(float[] vertices, int idx, float lx, float ly, float x, float y,
                                 float originX, float originY, float width, float height,
                                 float scaleX, float scaleY, float cos, float sin, float color,
                                 float u, float v2, float du, float dv) {
        float fx = (lx - originX) * scaleX;
        float fy = (ly - originY) * scaleY;
        vertices[idx] = x + originX + fx * cos - fy * sin;
        vertices[idx + 1] = y + originY + fx * sin + fy * cos;
        vertices[idx + 2] = color;
        vertices[idx + 3] = u + du * (lx / width);
        vertices[idx + 4] = v2 + dv * (ly / height);
        return idx + VERTEX_SIZE;
    }
}
