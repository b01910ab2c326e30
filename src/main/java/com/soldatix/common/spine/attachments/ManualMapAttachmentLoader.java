/*
 * Supplies Spine with textured attachments from a flat name-to-region map that the caller fills
 * before the loader is used. Regions come from the constructor or the chainable add overloads, and
 * a later add with the same key replaces the earlier entry. Region and mesh attachments look up
 * their path in the map and throw a RuntimeException when it is absent. Bounding box, clipping,
 * path and point attachments are created with no texture, so they never touch the map.
 */
package com.soldatix.common.spine.attachments;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class ManualMapAttachmentLoader implements AttachmentLoader {
    /**
     * Keyed by the path Spine passes to the loader, not by the attachment name; put on an existing
     * key overwrites it.
     */
    private final ObjectMap<String, TextureRegion> regions = new ObjectMap<String, TextureRegion>();

    public ManualMapAttachmentLoader() {}

    public ManualMapAttachmentLoader(ObjectMap<String, TextureRegion> texturesMap) {
        // Copies the entries into this loader's own map, so later changes to the argument map are
        // not seen here.
        regions.putAll(texturesMap);
    }

    public ManualMapAttachmentLoader add(String name, TextureRegion region) {
        regions.put(name, region);
        return this;
    }

    public ManualMapAttachmentLoader add(String name, Texture texture) {
        // Wraps the whole texture as one region covering its full size.
        regions.put(name, new TextureRegion(texture));
        return this;
    }

    public ManualMapAttachmentLoader add(TextureAtlas atlas) {
        // Each atlas region is stored under its name, so among regions sharing a name the last one
        // iterated wins.
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            regions.put(region.name, region);
        }
        return this;
    }

    @Override
    public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
        // The lookup uses the path, while the error below reports only the attachment name.
        TextureRegion region = regions.get(path);
        if (region == null) throw new RuntimeException("Region not found (region attachment: " + name + ")");
        RegionAttachment attachment = new RegionAttachment(name);
        attachment.setRegion(region);
        return attachment;
    }

    @Override
    public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
        TextureRegion region = regions.get(path);
        if (region == null) throw new RuntimeException("Region not found in atlas: " + path + " (mesh attachment: " + name + ")");
        MeshAttachment attachment = new MeshAttachment(name);
        attachment.setRegion(region);
        return attachment;
    }

    @Override
    public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
        // No texture is needed, so the map is not consulted.
        return new BoundingBoxAttachment(name);
    }

    @Override
    public ClippingAttachment newClippingAttachment(Skin skin, String name) {
        return new ClippingAttachment(name);
    }

    @Override
    public PathAttachment newPathAttachment(Skin skin, String name) {
        return new PathAttachment(name);
    }

    @Override
    public PointAttachment newPointAttachment(Skin skin, String name) {
        return new PointAttachment(name);
    }
}
