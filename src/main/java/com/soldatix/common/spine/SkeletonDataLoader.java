/*
 * Loads Spine skeleton JSON as a libGDX asset whose attachments can draw from a main atlas plus
 * extra atlases and standalone textures. Params names those assets. getDependencies turns them
 * into descriptors so the AssetManager loads them before load runs. load then fetches each one,
 * registers it on a MultiAtlasAttachmentLoader and hands that loader to SkeletonJson. Both methods
 * reject missing Params or a missing main atlas path with IllegalArgumentException. The Params
 * builder methods must be called before the asset is queued, because both methods read the same
 * lists.
 */
package com.soldatix.common.spine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.spine.attachments.MultiAtlasAttachmentLoader;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonDataLoader extends SynchronousAssetLoader<SkeletonData, SkeletonDataLoader.Params> {

    public SkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * Runs after the dependencies listed below are loaded, so each get call finds its atlas or
     * texture. The SkeletonData it returns is read with SkeletonJson's scale set to baseScale.
     */
    @Override
    public SkeletonData load(AssetManager assetManager, String fileName, FileHandle file, Params parameter) {
        if (parameter==null || parameter.atlasPath == null) {
            throw new IllegalArgumentException("Atlas parameter can't be null");
        }
        TextureAtlas atlas = assetManager.get(parameter.atlasPath, TextureAtlas.class);
        MultiAtlasAttachmentLoader attachmentLoader = new MultiAtlasAttachmentLoader(atlas);

        // When a name is set, that region of the main atlas is passed to the attachment loader;
        // findRegion yields null if the atlas has no region with that name.
        if (parameter.emptyRegionName != null) {
            attachmentLoader.setEmptyRegion(atlas.findRegion(parameter.emptyRegionName));
        }

        // Extra atlases are registered in the order they were added, each under its own region
        // prefix.
        for (int i = 0; i < parameter.altAtlases.size; i++) {
            Params.AltAtlas altAtlas = parameter.altAtlases.get(i);
            TextureAtlas extraAtlas = assetManager.get(altAtlas.atlasPath, TextureAtlas.class);
            attachmentLoader.addAltAtlas(altAtlas.regionPrefix, extraAtlas);
        }
        for (int i = 0; i < parameter.altTextures.size; i++) {
            Params.AltTexture altTexture = parameter.altTextures.get(i);
            Texture extraTexture = assetManager.get(altTexture.texturePath, Texture.class);
            // Texture should have the same parameters as default texture.
            Texture defaultTexture = atlas.getTextures().first();
            // Only the min and mag filters are copied from the main atlas's first page; other
            // texture settings stay as loaded.
            extraTexture.setFilter(defaultTexture.getMinFilter(), defaultTexture.getMagFilter());
            attachmentLoader.addTexture(altTexture.name, extraTexture);
        }

        SkeletonJson json = new SkeletonJson(attachmentLoader);
        json.setScale(parameter.baseScale);
        return json.readSkeletonData(file);
    }

    /**
     * Lists the main atlas first, then the alternate atlases, then the textures, matching the
     * lookups in load. An asset left out here would make the matching get call in load fail.
     */
    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Params parameter) {
        if (parameter==null || parameter.atlasPath == null) {
            throw new IllegalArgumentException("Atlas parameter can't be null");
        }
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        dependencies.add(new AssetDescriptor(parameter.atlasPath, TextureAtlas.class));
        for (int i = 0; i < parameter.altAtlases.size; i++) {
            Params.AltAtlas altAtlas = parameter.altAtlases.get(i);
            dependencies.add(new AssetDescriptor(altAtlas.atlasPath, TextureAtlas.class));
        }
        for (int i = 0; i < parameter.altTextures.size; i++) {
            Params.AltTexture altTexture = parameter.altTextures.get(i);
            dependencies.add(new AssetDescriptor(altTexture.texturePath, Texture.class));
        }
        return dependencies;
    }

    /**
     * Holds a fixed main atlas path and scale, plus lists that the builder methods append to. Both
     * lists are ordered and keep duplicates, so adding the same path twice registers it twice.
     */
    public static class Params extends AssetLoaderParameters<SkeletonData> {
        final String atlasPath;
        final float baseScale;
        final Array<AltAtlas> altAtlases = new Array<AltAtlas>(true, 8);
        final Array<AltTexture> altTextures = new Array<AltTexture>(true, 8);
        String emptyRegionName = null;

        public Params(String atlasPath) {
            this.atlasPath = atlasPath;
            // A scale of 1 keeps the skeleton's authored sizes.
            this.baseScale = 1;
        }

        public Params(String atlasPath, float baseScale) {
            this.atlasPath = atlasPath;
            this.baseScale = baseScale;
        }

        public Params setEmptyRegionName(String name) {
            emptyRegionName = name;
            return this;
        }

        public Params addAtlas(String regionPrefix, String atlasPath) {
            altAtlases.add(new AltAtlas(regionPrefix, atlasPath));
            return this;
        }

        public Params addTexture(String name, String texturePath) {
            altTextures.add(new AltTexture(name, texturePath));
            return this;
        }

        /** Uses the file name without its extension as the texture name. */
        public Params addTexture(String texturePath) {
            // Example: textures/hero_alt.png has its slash at 8 and its dot at 17, so the name is
            // hero_alt. For a.dir/file the dot comes before the slash, so the name runs to the end
            // and is file.
            int slashIndex = texturePath.lastIndexOf('/');
            int dotIndex = texturePath.lastIndexOf('.');
            int start = slashIndex != -1 ? slashIndex + 1 : 0;
            int end = dotIndex > slashIndex ? dotIndex : texturePath.length();
            String name = texturePath.substring(start, end);
            return addTexture(name, texturePath);
        }

        public static class AltAtlas {
            final String regionPrefix;
            final String atlasPath;

            public AltAtlas(String regionPrefix, String atlasPath) {
                this.regionPrefix = regionPrefix;
                this.atlasPath = atlasPath;
            }
        }

        public static class AltTexture {
            final String name;
            final String texturePath;

            public AltTexture(String name, String texturePath) {
                this.name = name;
                this.texturePath = texturePath;
            }
        }
    }

}
