/*
 * Helpers for Spine skeletons: advancing a track's time, picking a random skin, building a region
 * attachment from a texture region, computing attachment bounding boxes, and setting attachments
 * with errors logged. The skin list, rectangle and vertex buffer are static scratch objects shared
 * by every call. As a result, both bounding-box methods return the same Rectangle instance, and
 * calls are meant for one thread at a time.
 */
package com.soldatix.common.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;

public class SpineUtils {
    private static final String TAG = "SpineUtils";

    private static final Array<Skin> tmpSkins = new Array<Skin>();
    private static final Rectangle tmpRect = new Rectangle();
    private static final float[] tmpVertices = new float[256];

    /**
     * Moves the current entry of the given track forward by deltaTime; the track must have a
     * current entry.
     */
    public static void updateTrackTime(AnimationState animState, int track, float deltaTime) {
        AnimationState.TrackEntry entry = animState.getCurrent(track);
        entry.setTrackTime(entry.getTrackTime() + deltaTime);
    }

    /** Sets the skeleton with one of the available skins chosen at random. */
    public static void randomizeSkin(Skeleton skeleton) {
        // The scratch list is filled, trimmed and cleared within one call, so it is empty between
        // calls.
        tmpSkins.addAll(skeleton.getData().getSkins());

        // We don't want default skin.
        for (int i = 0; i < tmpSkins.size; i++) {
            // Only the first skin named default is removed, and the random pick then comes from
            // the remaining skins.
            if (tmpSkins.get(i).getName().equals("default")) {
                tmpSkins.removeIndex(i);
                break;
            }
        }

        Skin skin = tmpSkins.random();
        skeleton.setSkin(skin);
        tmpSkins.clear();
    }
    /**
     * Sizes the attachment to the region's pixel width and height; updateOffset must follow those
     * setters so the attachment's quad matches them.
     */
    public static RegionAttachment createRegionAttach(String path, TextureRegion region) {
        RegionAttachment att = new RegionAttachment(path);
        att.setRegion(region);
        att.setWidth(region.getRegionWidth());
        att.setHeight(region.getRegionHeight());
        att.updateOffset();
        return att;
    }

    //Generic bb computation
    public static Rectangle computeBBLocal(VertexAttachment mesh) {
        float[] mVerts = mesh.getVertices();
        int wlen = mesh.getWorldVerticesLength();
        // Reads the attachment's stored x,y values, not world positions. A weighted attachment
        // stores x,y,weight for each bone of each vertex, so its x,y are read at stride 3.
        int stride = mesh.getBones() == null ? 2 : 3;
        // Example: an unweighted quad has a world length of 8, giving 4 vertices, while a weighted
        // array of 12 floats gives 4 x,y,weight triples.
        int vNum = stride == 2 ? wlen / 2 : mVerts.length / 3;
        float mX1 = Float.MAX_VALUE;
        float mY1 = Float.MAX_VALUE;
        float mX2 = -Float.MAX_VALUE;
        float mY2 = -Float.MAX_VALUE;
        for (int j = 0; j < vNum; ++j) {
            float vX = mVerts[j * stride];
            float vY = mVerts[j * stride + 1];
            if (vX > mX2) mX2 = vX;
            if (vX < mX1) mX1 = vX;
            if (vY > mY2) mY2 = vY;
            if (vY < mY1) mY1 = vY;
        }
        // Width and height are max minus min, so the rectangle's origin is its lower-left corner;
        // copy it if it must outlive the next call.
        return tmpRect.set(mX1, mY1, mX2 - mX1, mY2 - mY1);
    }

    public static Rectangle computeBBWorld(Slot mSlot, VertexAttachment mesh) {
        float[] verts = tmpVertices;
        int wlen = mesh.getWorldVerticesLength();
        // Writes x,y pairs at stride 2 from offset 0, so the mesh's world vertex length must fit
        // in the 256-float scratch buffer.
        mesh.computeWorldVertices(mSlot, 0, mesh.getWorldVerticesLength(), verts, 0, 2);

        int vNum = wlen / 2;
        float mX1 = Float.MAX_VALUE;
        float mY1 = Float.MAX_VALUE;
        float mX2 = -Float.MAX_VALUE;
        float mY2 = -Float.MAX_VALUE;
        for (int j = 0; j < vNum; ++j) {
            float vX = verts[j * 2];
            float vY = verts[j * 2 + 1];
            if (vX > mX2) mX2 = vX;
            if (vX < mX1) mX1 = vX;
            if (vY > mY2) mY2 = vY;
            if (vY < mY1) mY1 = vY;
        }
        return tmpRect.set(mX1, mY1, mX2 - mX1, mY2 - mY1);
    }

    /**
     * Failures from Skeleton.setAttachment that are raised as IllegalArgumentException are logged
     * with both the slot and attachment names instead of reaching the caller.
     */
    public static void setAttachSafe(Skeleton skel, String slotName, String attach) {
        try {
            skel.setAttachment(slotName, attach);
        } catch (IllegalArgumentException e) {
            Gdx.app.error(TAG, "Can't set attachment \"" + attach + "\" for the slot \"" + slotName + "\"", e);
        }
    }
}
