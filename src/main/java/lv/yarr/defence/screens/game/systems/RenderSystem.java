/*
 * Draws the world stage and then the HUD stage on every update, so the HUD appears over the world.
 * When added to the engine it takes the stages and sprite batch from other systems, which must
 * already be registered, and it tracks the screen size from ScreenResizeEvent.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.events.ScreenResizeEvent;

public class RenderSystem extends EntitySystem implements EventHandler {
    /**
     * Screen size in pixels; it stays 0 by 0 until the first resize event arrives.
     */
    Vector2 size = new Vector2();

    private PolygonSpriteBatch batch;
    private Stage stageWorld;
    private Stage stageHud;

    public RenderSystem(int priority) {
        super(priority);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        batch = engine.getSystem(RenderBatchHolderSystem.class).getSpriteBatch();
        stageWorld = engine.getSystem(WorldStageSystem.class).getStage();
        stageHud = engine.getSystem(HudStageSystem.class).getStage();
        // Resize events come from the game's EventsSystem, which is also used to unregister on
        // removal.
        engine.getSystem(EventsSystem.class).getManager().addHandler(this, ScreenResizeEvent.class);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.getSystem(EventsSystem.class).getManager().removeHandler(this);
        stageWorld = null;
        stageHud = null;
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof ScreenResizeEvent) {
            ScreenResizeEvent resizeEvent = (ScreenResizeEvent) eventInfo;
            onResize(resizeEvent.getWidth(), resizeEvent.getHeight());
        }
    }

    public void onResize(int width, int height) {
        size.set(width, height);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        // Each frame, both viewports are updated with the last known size and with camera
        // centering on, before the stage is drawn.
        stageWorld.getViewport().update((int)size.x, (int)size.y, true);
        stageWorld.draw();

        stageHud.getViewport().update((int)size.x, (int)size.y, true);
        stageHud.draw();
    }
}
