/*
 * Defers asset loading until first use: load only records a descriptor in pendingAssets, and the
 * first get for that name passes it to the base manager and blocks until it is loaded. unload
 * drops a still-pending record without touching the base manager, and finishLoadingAsset sends
 * pending assets through the same get path. Access to pendingAssets is synchronized on the
 * manager, but the base load and finish calls run outside that lock.
 */
package com.soldatix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class LazyAssetManager extends AssetManager{
    private static final String TAG = LazyAssetManager.class.getSimpleName();

    /**
     * Maps a file name to the descriptor of an asset that is registered but not yet handed to the
     * base manager; the entry is removed once the asset is loaded or unloaded.
     */
    private final ArrayMap<String, AssetDescriptor> pendingAssets = new ArrayMap<String, AssetDescriptor>();

    public LazyAssetManager() { }

    public LazyAssetManager(FileHandleResolver resolver) { super(resolver); }

    @Override
    public synchronized <T> void load(String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
        // The duplicate check covers only pending names, so a name already loaded by the base
        // manager is still accepted.
        if (pendingAssets.containsKey(fileName)) {
            Gdx.app.error(TAG, "Asset with name: " + fileName + " already registered");
            return;
        }
        // A missing loader is reported at registration instead of on the first get.
        if (getLoader(type, fileName) == null) {
            Gdx.app.error(TAG, "Can't find loader for asset: " + fileName);
            return;
        }
        pendingAssets.put(fileName, new AssetDescriptor(fileName, type, parameter));
    }

    @Override
    public void unload(String fileName) {
        AssetDescriptor assetDescriptor = null;
        synchronized (this) {
            assetDescriptor = pendingAssets.removeKey(fileName);
        }
        // A pending asset never reached the base manager, so there is nothing more to unload.
        if (assetDescriptor != null) return;

        super.unload(fileName);
    }

    @Override
    public <T> T get(String fileName) {
        if (!isLoaded(fileName)) {
            AssetDescriptor assetDescriptor = null;
            synchronized (this) {
                // The record is removed before loading so that a later get finds the asset loaded
                // and skips this branch.
                assetDescriptor = pendingAssets.removeKey(fileName);
            }
            if (assetDescriptor != null) {
                super.load(assetDescriptor.fileName, assetDescriptor.type, assetDescriptor.params);
                super.finishLoadingAsset(assetDescriptor.fileName);
            } else {
                throw new GdxRuntimeException("Can't find registered AssetDescriptor for: " + fileName);
            }
        }

        return super.get(fileName);
    }

    @Override
    public <T> T get(String fileName, Class<T> type) {
        if (!isLoaded(fileName, type)) {
            AssetDescriptor assetDescriptor = null;
            synchronized (this) {
                assetDescriptor = pendingAssets.removeKey(fileName);
            }
            if (assetDescriptor != null) {
                super.load(assetDescriptor.fileName, assetDescriptor.type, assetDescriptor.params);
                super.finishLoadingAsset(assetDescriptor.fileName);
            } else {
                throw new GdxRuntimeException("Can't find registered AssetDescriptor for: " + fileName);
            }
        }

        return super.get(fileName, type);
    }

    @Override
    public <T> T finishLoadingAsset(AssetDescriptor assetDesc) {
        if (isLoaded(assetDesc)) return get(assetDesc.fileName);
        // get loads the pending asset, so the base call below finds it already loaded.
        if (pendingAssets.containsKey(assetDesc.fileName)) {
            get(assetDesc.fileName);
        }
        return super.finishLoadingAsset(assetDesc);
    }

}
