/*
 * Draws a Spine skeleton's slots in draw order into a PolygonSpriteBatch, and also draws scene2d
 * child actors at the points in that order where their bounding box attachments appear. For each
 * slot, region and mesh attachments are turned into world vertices in a shared float buffer,
 * tinted, and drawn. The SkeletonClipping instance is started by clipping attachments and ended
 * per slot, and it carries clipping state across loop iterations. Skeleton attachments are drawn
 * by recursing into the nested skeleton. The optional VertexEffect is bracketed by begin and end
 * around each draw call and moves every emitted vertex position.
 */
package com.soldatix.common.spine.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ShortArray;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkeletonAttachment;
import com.esotericsoftware.spine.utils.SkeletonClipping;

class SkeletonGroupRenderer {
    /**
     * Index order for the two triangles of a region's four corners, sharing corners 0 and 2.
     */
    private static final short[] quadTriangles = {0, 1, 2, 2, 3, 0};
    /**
     * Shared across all instances; only used for the non-premultiplied colour product within a
     * single slot.
     */
    private static final Color tmpColor = new Color();

    /**
     * Reused vertex buffer. Region vertices are written straight into its items without resizing,
     * so its initial capacity of 32 must cover the 20 floats of one quad.
     */
    private final FloatArray vertices = new FloatArray(32);
    private final SkeletonClipping clipper = new SkeletonClipping();
    private final Vector2 temp = new Vector2();
    private boolean premultipliedAlpha;
    private VertexEffect vertexEffect;

    public void draw (PolygonSpriteBatch batch, Skeleton skeleton, ArrayMap<Actor, SkeletonGroup.ChildContainer> map, float parentAlpha) {
        float[] vertices = null;
        short[] triangles = null;

        Texture texture = null;
        float[] uvs = null;
        Color color = null;

        Color skeletonColor = skeleton.getColor();
        float skeletonR = skeletonColor.r, skeletonG = skeletonColor.g, skeletonB = skeletonColor.b, skeletonA = skeletonColor.a;

        Array<Slot> drawOrder = skeleton.getDrawOrder();
        Vector2 temp = this.temp;
        BlendMode blendMode = null;
        int verticesLength = 0;
        if (vertexEffect != null) vertexEffect.begin(skeleton);
        boolean premultipliedAlpha = this.premultipliedAlpha;
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            // Each vertex is x, y, color, u, v (5 floats). While clipping, only x and y are packed
            // (2 floats), because the clipper later adds colour and UVs to its own output.
            int vertexSize = clipper.isClipping() ? 2 : 5;

            Attachment attach = slot.getAttachment();
            if (attach instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment)attach;
                // Four corners times the stride: 20 floats unclipped or 8 when clipping.
                verticesLength = vertexSize << 2;
                vertices = this.vertices.items;
                region.computeWorldVertices(slot.getBone(), vertices, 0, vertexSize);
                triangles = quadTriangles;
                texture = region.getRegion().getTexture();
                uvs = region.getUVs();
                color = region.getColor();

            } else if (attach instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment)attach;
                int count = mesh.getWorldVerticesLength();
                // count holds x,y pairs, so for example count 8 gives 4 vertices and 4 * 5 = 20
                // floats.
                verticesLength = (count >> 1) * vertexSize;
                vertices = this.vertices.setSize(verticesLength);
                mesh.computeWorldVertices(slot, 0, count, vertices, 0, vertexSize);
                triangles = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
                uvs = mesh.getUVs();
                color = mesh.getColor();

            } else {
                if (attach instanceof ClippingAttachment) {
                    ClippingAttachment clip = (ClippingAttachment)attach;
                    clipper.clipStart(slot, clip);
                    continue;
                }

                if (attach instanceof SkeletonAttachment) {
                    Skeleton attachSkeleton = ((SkeletonAttachment)attach).getSkeleton();
                    if (attachSkeleton != null) {
                        Bone bone = slot.getBone();
                        Bone attachRoot = attachSkeleton.getRootBone();
                        // The root's scale and rotation are saved so they can be restored after
                        // drawing. The nested skeleton is then placed on this slot's bone and
                        // turned by the bone's world rotation.
                        float oldScaleX = attachRoot.getScaleX(), oldScaleY = attachRoot.getScaleY();
                        float oldRotation = attachRoot.getRotation();
                        attachSkeleton.setPosition(bone.getWorldX(), bone.getWorldY());
                        attachRoot.setRotation(bone.getWorldRotationX() + oldRotation);
                        attachSkeleton.updateWorldTransform();
                        this.draw(batch, attachSkeleton, map, parentAlpha);
                        // Puts the nested skeleton's position and root transform back, so the next
                        // frame starts from the same local values.
                        attachSkeleton.setPosition(0, 0);
                        attachRoot.setScaleX(oldScaleX);
                        attachRoot.setScaleY(oldScaleY);
                        attachRoot.setRotation(oldRotation);
                    }

                } else if (attach instanceof BoundingBoxAttachment) {
                    // Draw the child actors bound to this bounding box attachment.
                    BoundingBoxAttachment currAttachment = (BoundingBoxAttachment) attach;
                    // Every child container bound to this exact attachment instance is drawn here,
                    // so children interleave with slots in draw order.
                    for (int i1 = 0; i1 < map.size; i1++) {
                        SkeletonGroup.ChildContainer childContainer = map.getValueAt(i1);
                        if (childContainer.getAttach() == currAttachment) {
                            childContainer.drawInternal(batch, parentAlpha);
                        }
                    }
                }
                // Clears any texture left by an earlier slot, so non-drawable attachments skip the
                // drawing block below.
                texture = null;
            }

            if (texture != null) {
                Color slotColor = slot.getColor();
                float packedColor;
                if (premultipliedAlpha) {
                    // Alpha is scaled to 0..255, and each colour channel is multiplied by that
                    // scaled alpha. For example, a combined alpha of 0.5 gives 127.5, which is
                    // stored as 127, and a full red channel becomes 127 too. Channels are packed
                    // with alpha in the top byte and red in the lowest byte.
                    float alpha = slotColor.a * skeletonA * color.a * 255;
                    int bits = (int)alpha << 24
                            | (int)(slotColor.b * skeletonB * color.b * alpha) << 16
                            | (int)(slotColor.g * skeletonG * color.g * alpha) << 8
                            | (int)(slotColor.r * skeletonR * color.r * alpha);
                    packedColor = NumberUtils.intToFloatColor(bits);
                } else {
                    packedColor = tmpColor.set(skeletonR, skeletonG, skeletonB, skeletonA).mul(color).mul(slotColor).toFloatBits();
                }

                BlendMode slotBlendMode = slot.getData().getBlendMode();
                // blendMode starts as null, so the first textured slot always sets the batch blend
                // function. After that it changes only when a slot's mode differs from the
                // previous one.
                if (slotBlendMode != blendMode) {
                    blendMode = slotBlendMode;
                    batch.setBlendFunction(blendMode.getSource(premultipliedAlpha), blendMode.getDest());
                }

                if (clipper.isClipping()) {
                    // The clipper's output uses a stride of 5, which is why the vertex effect
                    // below is applied to it with stride 5.
                    clipper.clipTriangles(vertices, verticesLength, triangles, triangles.length, uvs, packedColor, 0, false);
                    FloatArray clippedVertices = clipper.getClippedVertices();
                    ShortArray clippedTriangles = clipper.getClippedTriangles();
                    if (vertexEffect != null) applyVertexEffect(clippedVertices.items, clippedVertices.size, 5);
                    batch.draw(texture, clippedVertices.items, 0, clippedVertices.size, clippedTriangles.items, 0, clippedTriangles.size);
                } else {
                    if (vertexEffect != null) {
                        // v steps one vertex stride through the buffer and u steps one UV pair.
                        // Positions pass through the effect, and colour and UVs fill offsets 2 to
                        // 4.
                        for (int v = 0, u = 0; v < verticesLength; v += vertexSize, u += 2) {
                            temp.x = vertices[v];
                            temp.y = vertices[v+1];
                            vertexEffect.transform(temp);
                            vertices[v+0] = temp.x;
                            vertices[v+1] = temp.y;
                            vertices[v+2] = packedColor;
                            vertices[v+3] = uvs[u];
                            vertices[v+4] = uvs[u+1];
                        }
                    } else {
                        // Starting at offset 2 skips x and y and writes only colour and UVs into
                        // each vertex.
                        for (int v = 2, u = 0; v < verticesLength; v += vertexSize, u += 2) {
                            vertices[v+0] = packedColor;
                            vertices[v+1] = uvs[u];
                            vertices[v+2] = uvs[u+1];
                        }
                    }
                    batch.draw(texture, vertices, 0, verticesLength, triangles, 0, triangles.length);
                }
            }

            // Ends clipping once this slot is the clip's end slot.
            clipper.clipEnd(slot);
        }
        // Ends any clipping still open after the last slot.
        clipper.clipEnd();
        if (vertexEffect != null) vertexEffect.end();
    }

    /**
     * Moves only the x and y of each vertex, stepping by stride, and leaves colour and UVs
     * untouched.
     */
    private void applyVertexEffect (float[] vertices, int verticesLength, int stride) {
        VertexEffect effect = vertexEffect;
        Vector2 temp = this.temp;
        for (int v = 0, n = verticesLength; v < n; v += stride) {
            temp.x = vertices[v];
            temp.y = vertices[v+1];
            effect.transform(temp);
            vertices[v] = temp.x;
            vertices[v+1] = temp.y;
        }
    }

    public boolean getPremultipliedAlpha () {
        return premultipliedAlpha;
    }

    public void setPremultipliedAlpha (boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }

    public VertexEffect getVertexEffect () {
        return vertexEffect;
    }

    public void setVertexEffect (VertexEffect vertexEffect) {
        this.vertexEffect = vertexEffect;
    }

    /**
     * begin is called once per draw call, including once per nested skeleton, then transform is
     * called for each emitted vertex position, then end is called.
     */
    static public interface VertexEffect {
        public void begin (Skeleton skeleton);

        public void transform (Vector2 position);

        public void end ();
    }
}
