/*
 * Owns the HUD scene2d stage for the game screen. When added to the engine, it builds the stage on
 * the sprite batch from RenderBatchHolderSystem, adds it to the input multiplexer at HUD priority,
 * and subscribes to ScreenResizeEvent. It undoes all of this when removed. update only advances
 * the stage, and drawing happens when render() is called. RenderBatchHolderSystem, EventsSystem
 * and InputMultiplexerSystem must already be in the engine before this system is added.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.StageX;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.common.TimeUtil;
import lv.yarr.defence.screens.game.InputPriorities;
import lv.yarr.defence.screens.game.events.ScreenResizeEvent;

import main.java.com.badlogic.gdx.utils.viewport.CustomExtendViewport;

public class HudStageSystem extends EntitySystem implements EventHandler {
    private static final String TAG = HudStageSystem.class.getSimpleName();

    /**
     * Minimum virtual size handed to the extend viewport.
     */
    public static final float MIN_WIDTH = 1242;
    public static final float MIN_HEIGHT = 2208;

    private StageX stage;
    /**
     * Child of the stage root whose actors act on TimeUtil's limited delta.
     */
    private TimeIndependentGroup root;

    public HudStageSystem(int priority) {
        super(priority);
    }

    @Override
    public void update(float deltaTime) {
        // The engine-supplied deltaTime is ignored; the limited delta drives both the base update
        // and the stage.
        float delta = TimeUtil.getDeltaTimeLimited();
        super.update(delta);

        stage.act(delta);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        PolygonSpriteBatch batch = engine.getSystem(RenderBatchHolderSystem.class).getSpriteBatch();
        stage = new StageX(new CustomExtendViewport(MIN_WIDTH, MIN_HEIGHT), batch);
        root = new TimeIndependentGroup();
        stage.addActor(root);

        // Observe for viewport changes
        engine.getSystem(EventsSystem.class).getManager().addHandler(this, ScreenResizeEvent.class);

        // The stage is the processor registered here, and it is also what removedFromEngine
        // removes.
        engine.getSystem(InputMultiplexerSystem.class).getMultiplexer().addProcessor(stage, InputPriorities.HUD_STAGE);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        engine.getSystem(EventsSystem.class).getManager().removeHandler(this);

        // Taken out of the multiplexer before dispose, so no input reaches a disposed stage.
        engine.getSystem(InputMultiplexerSystem.class).getMultiplexer().removeProcessor(stage);
        stage.dispose();
        stage = null;

        root = null;
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ScreenResizeEvent) {
            ScreenResizeEvent resizeEvent = (ScreenResizeEvent) info;
            onResize(resizeEvent.getWidth(), resizeEvent.getHeight());
        }
    }

    /**
     * Works only between addedToEngine and removedFromEngine, while stage is non-null.
     */
    public void render() {
        stage.draw();
    }

    public StageX getStage() {
        return stage;
    }

    /**
     * Returns the stage's own root, which holds the TimeIndependentGroup rather than being it.
     */
    public Group getRootGroup() {
        return stage.getRoot();
    }

    private void onResize(int width, int height) {
        final Viewport viewport = stage.getViewport();
        // The screen Y is set from App's current pad before update, so the update applies it; true
        // centres the camera.
        viewport.setScreenY((int) App.inst().getCurrentPad());
        viewport.update(width, height, true);
        Gdx.app.debug(TAG, "Viewport is " + viewport.getWorldWidth() + " : " + viewport.getWorldHeight());
    }

    private static class TimeIndependentGroup extends Group {

        @Override
        public void act(float delta) {
            // The delta passed in by the stage is replaced with TimeUtil's limited delta.
            super.act(TimeUtil.getDeltaTimeLimited());
        }

    }

}
