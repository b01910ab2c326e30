/*
 * Builds Spine attachments from regions held in a scene2d UI Skin, whose class name clashes with
 * Spine's Skin, so the Spine type is written fully qualified in the method signatures. Region and
 * mesh attachments look up their path in the UI skin and fall back to an optional placeholder
 * region; the other types take no texture. The placeholder only affects attachments created after
 * it is set.
 */
package com.soldatix.common.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkinAttachmentLoader implements AttachmentLoader {
    /**
     * The only source of regions; attachment paths are used directly as region names in it.
     */
    private final Skin sceneSkin;

    /**
     * Stays null until set; while null, a path with no region makes region and mesh creation
     * throw.
     */
    private TextureRegion emptyRegion;

    public SkinAttachmentLoader(Skin sceneSkin) {
        if (sceneSkin == null) throw new IllegalArgumentException("sceneSkin cannot be null.");
        this.sceneSkin = sceneSkin;
    }

    public void setEmptyRegion(String regionName) {
        // Looked up once at call time, so the stored region does not follow later changes to the
        // skin.
        emptyRegion = sceneSkin.getRegion(regionName);
    }

    public void setEmptyRegion(TextureRegion emptyRegion) {
        this.emptyRegion = emptyRegion;
    }

    @Override
    public RegionAttachment newRegionAttachment(com.esotericsoftware.spine.Skin skeletonSkin, String name, String path) {
        TextureRegion region = resolveRegion(path);
        if (region == null) throw new RuntimeException("Region not found in atlas: " + path + " (region attachment: " + name + ")");
        RegionAttachment attachment = new RegionAttachment(name);
        attachment.setRegion(region);
        return attachment;
    }

    @Override
    public MeshAttachment newMeshAttachment(com.esotericsoftware.spine.Skin skeletonSkin, String name, String path) {
        TextureRegion region = resolveRegion(path);
        if (region == null) throw new RuntimeException("Region not found in atlas: " + path + " (mesh attachment: " + name + ")");
        MeshAttachment attachment = new MeshAttachment(name);
        attachment.setRegion(region);
        return attachment;
    }

    @Override
    public BoundingBoxAttachment newBoundingBoxAttachment(com.esotericsoftware.spine.Skin skeletonSkin, String name) {
        return new BoundingBoxAttachment(name);
    }

    @Override
    public ClippingAttachment newClippingAttachment(com.esotericsoftware.spine.Skin skeletonSkin, String name) {
        return new ClippingAttachment(name);
    }

    @Override
    public PathAttachment newPathAttachment(com.esotericsoftware.spine.Skin skeletonSkin, String name) {
        return new PathAttachment(name);
    }

    @Override
    public PointAttachment newPointAttachment(com.esotericsoftware.spine.Skin skeletonSkin, String name) {
        return new PointAttachment(name);
    }

    private TextureRegion resolveRegion(String path) {
        TextureRegion region = sceneSkin.getRegion(path);
        // The placeholder is used only when the skin has no region for the path, so null is
        // returned only when no placeholder is set either.
        if (region == null) {
            // Fall back to the empty region if one is set.
            if (emptyRegion != null) {
                region = emptyRegion;
            }
        }
        return region;
    }
}
