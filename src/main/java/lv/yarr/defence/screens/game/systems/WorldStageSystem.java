/*
 * Owns the scene2d stage the world is drawn in. When added, it builds the stage on the shared
 * sprite batch with a custom extend viewport of MIN_WIDTH by MIN_HEIGHT, adds it as an input
 * processor at world-stage priority and listens for screen resizes; RenderBatchHolderSystem,
 * EventsSystem and InputMultiplexerSystem must already be in the engine. Each engine update acts
 * the stage, while drawing waits for an explicit render call. Removal unhooks input and events
 * before disposing the stage.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.screens.game.InputPriorities;
import lv.yarr.defence.screens.game.events.ScreenResizeEvent;

import main.java.com.badlogic.gdx.utils.viewport.CustomExtendViewport;

public class WorldStageSystem extends EntitySystem
        implements EventHandler {

    private static final String TAG = WorldStageSystem.class.getSimpleName();

    /** Pixels-per-unit. */
    public static final float PPU = 21.413794f;
    /** Units-per-pixel. */
    public static final float UPP = 0.046698872f;

    public static final float MIN_WIDTH = 58;
    public static final float MIN_HEIGHT = 103.111115f;

    private Stage stage;

    public WorldStageSystem(int priority) {
        super(priority);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Acting the stage here advances scene2d actions such as the camera's scroll tween.
        stage.act(deltaTime);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        PolygonSpriteBatch batch = engine.getSystem(RenderBatchHolderSystem.class).getSpriteBatch();
        Viewport viewport = new CustomExtendViewport(MIN_WIDTH, MIN_HEIGHT);
        stage = new Stage(viewport, batch);

        engine.getSystem(EventsSystem.class).getManager().addHandler(this, ScreenResizeEvent.class);
        engine.getSystem(InputMultiplexerSystem.class).getMultiplexer().addProcessor(stage, InputPriorities.WORLD_STAGE);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        engine.getSystem(EventsSystem.class).getManager().removeHandler(this);
        // Events and input are unhooked before dispose, so no resize or touch reaches a disposed
        // stage.
        engine.getSystem(InputMultiplexerSystem.class).getMultiplexer().removeProcessor(stage);

        super.removedFromEngine(engine);

        stage.dispose();
        stage = null;
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof ScreenResizeEvent) {
            ScreenResizeEvent event = (ScreenResizeEvent) eventInfo;
            onResize(event.getWidth(), event.getHeight());
        }
    }

    public void render() {
        stage.draw();
    }

    public Stage getStage() {
        return stage;
    }

    public Group getRootGroup() {
        return stage.getRoot();
    }

    private void onResize(int width, int height) {
        Viewport viewport = stage.getViewport();

        if (App.isInst()) {
            // The screen Y offset comes from the app's current pad and is set before update, so
            // the viewport is recalculated with it; passing true to update recentres the camera on
            // every resize.
            stage.getViewport().setScreenY((int) App.inst().getCurrentPad());
        } else {
            Gdx.app.error(TAG, "APP not initialized");
        }

        stage.getViewport().update(width, height, true);
        Gdx.app.debug(TAG, "Viewport is " + viewport.getWorldWidth() + " : " + viewport.getWorldHeight());
    }

}
