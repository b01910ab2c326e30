/*
 * Wraps one Spine bounding-box attachment on a slot and answers geometric queries in skeleton
 * world space: its vertex polygon, the axis-aligned box around it, a point hit test and a
 * vertex-average center. Each query recomputes the world vertices from the slot's current pose
 * into one preallocated array, so results follow the animation without allocating. The returned
 * array, Vector2 and BoundingBox are shared instances that the next query on the same object
 * overwrites, so callers must copy any values they need to keep.
 */
package com.soldatix.common.spine.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * It's an area of Spine Bounding Box attachment.
 */
public class BBAttachArea {
    private final Slot slot;
    private final Bone bone;
    private final BoundingBoxAttachment attachment;

    /**
     * Every getBB call returns this same instance, so a reference held across calls shows the
     * latest result.
     */
    private final BoundingBox BOUNDING_BOX_TMP = new BoundingBox();

    /**
     * Sized once to the attachment's world vertices length. Holds x,y pairs in world space and is refilled
     * and returned by each query.
     */
    private final float[] tmpVertices;
    private final Vector2 tmpVec2 = new Vector2();

    public BBAttachArea(Slot slot, BoundingBoxAttachment attachment) {
        this.slot = slot;
        this.bone = slot.getBone();
        this.attachment = attachment;

        int vlen = attachment.getWorldVerticesLength();
        tmpVertices = new float[vlen];
    }

    /**
     * Looks up the slot and the attachment by name and throws IllegalArgumentException if either
     * is missing; the cast fails with ClassCastException if the named attachment is not a bounding
     * box.
     */
    public BBAttachArea(String attachName, String slotName, Skeleton skel) {
        this.slot = skel.findSlot(slotName);
        if (slot == null) {
            throw new IllegalArgumentException("Cant find BB slot '" + slotName + "' of skeleton '" +
                    skel.getData().getName() + "'");
        }
        this.attachment = (BoundingBoxAttachment) skel.getAttachment(slotName, attachName);
        if (attachment == null) {
            throw new IllegalArgumentException("Cant find BB attachment '" + attachName + "' for slot '" + slotName +
                    "' of skeleton '" + skel.getData().getName() + "'");
        }
        this.bone = slot.getBone();

        int vlen = attachment.getWorldVerticesLength();
        tmpVertices = new float[vlen];
    }

    /**
     * Averages the vertices instead of computing the polygon's area centroid: the square
     * (0,0),(2,0),(2,2),(0,2) gives (1,1). With no vertices the division is 0/0, so both
     * coordinates become NaN.
     */
    public Vector2 getAreaCenter() {
        final Vector2 result = tmpVec2;
        final float[] worldVertices = tmpVertices;
        computeWorldVertices(worldVertices);

        int wvlen = worldVertices.length / 2;
        float centerX = 0;
        float centerY = 0;
        for (int i = 0; i < wvlen; i++) {
            int vi2 = i * 2;
            centerX += worldVertices[vi2];
            centerY += worldVertices[vi2 + 1];
        }
        centerX /= wvlen;
        centerY /= wvlen;

        result.set(centerX, centerY);
        return result;
    }

    /**
     * Tests against the axis-aligned box, not the polygon, so a point outside a rotated or
     * non-rectangular shape but inside its box still counts as a hit.
     */
    public boolean contains(float x, float y) {
        return getBB().contains(x, y);
    }

    public BoundingBox getBB() {
        float[] worldVertices = tmpVertices;
        computeWorldVertices(worldVertices);
        int wvlen = worldVertices.length / 2;

        // Starting min at MAX_VALUE and max at -MAX_VALUE lets the first vertex set both. With no
        // vertices the box stays inverted, and contains is false for every point.
        float minX = Float.MAX_VALUE;
        float maxX = - Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = - Float.MAX_VALUE;
        for (int i = 0; i < wvlen; i++) {
            int vi2 = i * 2;
            float vx = worldVertices[vi2];
            float vy = worldVertices[vi2 + 1];
            if (vx > maxX) maxX = vx;
            if (vx < minX) minX = vx;
            if (vy > maxY) maxY = vy;
            if (vy < minY) minY = vy;
        }

        return BOUNDING_BOX_TMP.set(minX, maxX, minY, maxY);
    }

    public float[] getVertices() {
        float[] worldVertices = tmpVertices;
        computeWorldVertices(worldVertices);
        return worldVertices;
    }

    private void computeWorldVertices(float[] worldVertices) {
        // Fills the whole buffer from index 0 with stride 2, so vertex i occupies indices 2i and
        // 2i+1.
        attachment.computeWorldVertices(slot, 0, attachment.getWorldVerticesLength(), worldVertices, 0, 2);
    }

    /**
     * Rectangular area bounding box.
     */
    public static class BoundingBox {
        private float x0;
        private float x1;
        private float y0;
        private float y1;

        private BoundingBox() {
        }

        private BoundingBox set(float x0, float x1, float y0, float y1) {
            this.x0 = x0;
            this.x1 = x1;
            this.y0 = y0;
            this.y1 = y1;
            return this;
        }

        public float getX0() {
            return x0;
        }

        public float getX1() {
            return x1;
        }

        public float getY0() {
            return y0;
        }

        public float getY1() {
            return y1;
        }

        public float getWidth() {
            return Math.abs(x0 - x1);
        }

        public float getHeight() {
            return Math.abs(y0 - y1);
        }

        /**
         * Bounds are exclusive: with x0=0 and x1=2, both x=0 and x=2 fall outside, and only 0<x<2
         * is inside.
         */
        public boolean contains(float x, float y) {
            return x > x0 && x < x1 && y > y0 && y < y1;
        }

        @Override
        public String toString() {
            return "x0=" + x0 +", targetX=" + x1 + ", y0=" + y0 + ", targetY=" + y1;
        }
    }
}
