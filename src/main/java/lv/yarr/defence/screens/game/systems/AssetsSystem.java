/*
 * Keeps the shared AssetManager inside the entity engine so other systems can look it up.
 * Processing is switched off, so the engine skips its update.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.assets.AssetManager;

public class AssetsSystem extends EntitySystem {
    private final AssetManager assetManager;

    public AssetsSystem(AssetManager assetManager) {
        this.assetManager = assetManager;
        setProcessing(false);
    }

    public AssetManager getManager() {
        return assetManager;
    }
}
