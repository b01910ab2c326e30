/*
 * Resolves Spine attachment paths to texture regions through a fixed chain: the main atlas, then
 * textures registered by key, then alternative atlases matched by path prefix in the order they
 * were added, then an optional placeholder region. Region and mesh attachments use this chain and
 * throw a RuntimeException only when it yields nothing. The other attachment types get no texture.
 * Sources must be registered before skeleton data is loaded, and setEmptyRegion(String) resolves
 * against whatever sources exist at the moment it is called.
 */
package com.soldatix.common.spine.attachments;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class MultiAtlasAttachmentLoader implements AttachmentLoader {

    private final TextureAtlas mainAtlas;
    /**
     * Ordered array, so prefixes are tried in insertion order and the first atlas holding the
     * stripped path wins.
     */
    private final Array<AltAtlasNode> altAtlases = new Array<AltAtlasNode>(true, 8);
    /**
     * Keyed by the same path Spine passes in; a second addTexture with the same key replaces the
     * first.
     */
    private final ObjectMap<String, TextureRegion> textures = new ObjectMap<String, TextureRegion>(8);
    /**
     * While null, a path that no source holds makes region and mesh attachment creation throw.
     */
    private TextureRegion emptyRegion = null;

    public MultiAtlasAttachmentLoader(TextureAtlas atlas) {
        if (atlas == null) throw new IllegalArgumentException("atlas cannot be null.");
        mainAtlas = atlas;
    }

    /**
     * Adds TextureAtlas to look up for attachments.
     * @param skinPath String prefix for attachment path to start the attachment search in this atlas.
     *                 If stripped path won't match with any atlas region, it'll be passed to the atlas next in queue.
     * @param altAtlas TextureAtlas to look up for attachments.
     */
    public void addAltAtlas(String skinPath, TextureAtlas altAtlas) {
        // Duplicate prefixes are allowed; both nodes are kept and tried in the order added.
        final AltAtlasNode node = new AltAtlasNode(skinPath, altAtlas);
        altAtlases.add(node);
    }

    public void addTexture(String attachmentName, Texture texture) {
        // The whole texture becomes a single region.
        final TextureRegion textureRegion = new TextureRegion(texture);
        textures.put(attachmentName, textureRegion);
    }

    public void setEmptyRegion(TextureRegion emptyRegion) {
        this.emptyRegion = emptyRegion;
    }

    public void setEmptyRegion(String path) {
        // Goes through the full chain, including the current placeholder, so an unmatched path
        // returns the existing emptyRegion and leaves the field unchanged.
        emptyRegion = resolveRegion(path);
    }

    @Override
    public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
        // Once a placeholder is set, resolveRegion cannot return null and this never throws.
        TextureRegion region = resolveRegion(path);
        if (region == null) throw new RuntimeException("Region not found: " + path + " (region attachment: " + name + ")");
        RegionAttachment attachment = new RegionAttachment(name);
        attachment.setRegion(region);
        return attachment;
    }

    @Override
    public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
        TextureRegion region = resolveRegion(path);
        if (region == null) throw new RuntimeException("Region not found: " + path + " (mesh attachment: " + name + ")");
        MeshAttachment attachment = new MeshAttachment(name);
        attachment.setRegion(region);
        return attachment;
    }

    @Override
    public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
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

    /**
     * Example: with prefix "weapons/" added for an atlas, the path "weapons/rifle" misses the main
     * atlas and the textures, matches the prefix, and is looked up as "rifle" in that atlas.
     */
    private TextureRegion resolveRegion(String path) {
        TextureRegion region;
        TextureAtlas.AtlasRegion atlasRegion;

        // Looking up main atlas
        atlasRegion = mainAtlas.findRegion(path);
        // The main atlas is checked first, so it shadows a registered texture with the same key.
        if (atlasRegion != null) {
            return atlasRegion;
        }

        // Looking up "pre-made" textures.
        region = textures.get(path);
        if (region != null) {
            return region;
        }

        // If we didn't find path in the main atlas, looking up in alternative atlases.
        for (int i = 0; i < altAtlases.size; i++) {
            final AltAtlasNode altAtlas = altAtlases.get(i);
            // An empty prefix matches every path and leaves it unstripped, so that atlas is
            // searched with the full path.
            if (path.startsWith(altAtlas.pathPrefix)) {
                String strippedPath = path.substring(altAtlas.pathPrefix.length());
                atlasRegion = altAtlas.atlas.findRegion(strippedPath);
                if (atlasRegion != null) {
                    return atlasRegion;
                }
            }
        }

        // Region is not found, fall back to the empty region if one is set.
        if (emptyRegion != null) {
            return emptyRegion;
        }

        // Reached only when no source matched and no placeholder is set.
        return null;
    }

    private static class AltAtlasNode {
        final String pathPrefix;
        final TextureAtlas atlas;

        public AltAtlasNode(String pathPrefix, TextureAtlas atlas) {
            this.pathPrefix = pathPrefix;
            this.atlas = atlas;
        }
    }
}
