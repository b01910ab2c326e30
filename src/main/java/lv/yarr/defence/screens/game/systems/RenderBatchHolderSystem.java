/*
 * Owns the sprite batch and shape renderer shared by the game systems. Both are created when this
 * system joins the engine and disposed when it leaves.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class RenderBatchHolderSystem extends EntitySystem {
    private PolygonSpriteBatch spriteBatch;
    private ShapeRenderer shapeRenderer;

    public RenderBatchHolderSystem() {
        // We don't want to process entitites with this one
        setProcessing(false);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        spriteBatch = new PolygonSpriteBatch();
        shapeRenderer = new ShapeRenderer();
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        spriteBatch.dispose();
        spriteBatch = null;
        shapeRenderer.dispose();
        shapeRenderer = null;
    }

    /**
     * Null while the system is outside an engine, so users such as RenderSystem must be added
     * after this system.
     */
    public PolygonSpriteBatch getSpriteBatch() {
        return spriteBatch;
    }

    public ShapeRenderer getShapeRenderer() {
        return shapeRenderer;
    }

}
