/*
 * Scrolls the world vertically by moving a full-size holder group that wraps the world actor
 * inside the world stage's root, so the world actor keeps its own size, centre origin and
 * centring. Vertical movement comes from pan and fling gestures on the root, from touches
 * forwarded by the HUD, from direct setY and changeY calls and from scrollTo tweens, and each ends
 * in a Y clamped between minY and maxY minus the stage height. Each engine update advances fling
 * inertia and then recomputes the world actor's position and scale from centring plus registered
 * deviations. addedToEngine needs a WorldStageSystem in the engine, and setWorldGroup must have
 * supplied an actor before the first update.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.MutableFloat;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.events.InterceptWorldCameraInputHandlingEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;

/**
 * This class should be used to control <b>world-group</b> position, check {@link #worldGroup} for details.
 *
 * @see #worldGroup
 */
public class WorldCameraSystem extends EntitySystem
        implements EventHandler {

    private final EventManager events;
    private final CameraInputListener dragCameraListener;
    private final WorldGroupHolder worldGroupHolder = new WorldGroupHolder();
    /**
     * Fling decay uses pow2Out over 0.5 seconds, so each frame's step shrinks from the full scaled
     * velocity toward zero.
     */
    private InertiaHandler inertiaHandler = new InertiaHandler(Interpolation.pow2Out, 0.5f);
    /**
     * Set by an intercept event and cleared on touch up; while set, pans are passed to it instead
     * of scrolling the camera.
     */
    private WorldCameraInputInterceptor inputInterceptor = null;

    /**
     * Scroll limits in stage units: the holder Y is kept in [minY, maxY - stage height], so maxY
     * marks the top of the scrollable content.
     */
    private float minY, maxY;

    /**
     * While true, setY and changeY (and so pans and flings) do nothing; scrollTo still moves the
     * camera through forceSetY.
     */
    private boolean blockY;

    /**
     * Represents actor, which should be used for modifying World.
     * WorldCamera works over that actor MOVING IT RELATIVELY TO PARENT, because of that it is important to NOT call:
     * {@link Actor#setX(float)} and {@link Actor#setY(float)}.
     */
    public Actor worldGroup;
    private Stage worldStage;
    /**
     * One reusable tween; scrollTo restarts it, so only one scroll runs at a time.
     */
    private final ChangeYAction changeYAction = new ChangeYAction();

    public WorldCameraSystem(int priority, EventManager events) {
        super(priority);
        this.events = events;

        worldGroupHolder.setFillParent(true);

        dragCameraListener = new CameraInputListener();
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        WorldStageSystem stageSystem = engine.getSystem(WorldStageSystem.class);
        Group root = stageSystem.getRootGroup();
        // The gesture listener is on the root, so it receives touches anywhere on the world stage,
        // not only on the world actor.
        root.addListener(dragCameraListener);
        root.addActor(worldGroupHolder);
        worldStage = stageSystem.getStage();

        events.addHandler(this, InterceptWorldCameraInputHandlingEvent.class);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        WorldStageSystem stageSystem = engine.getSystem(WorldStageSystem.class);
        Group root = stageSystem.getRootGroup();
        root.removeListener(dragCameraListener);
        root.removeActor(worldGroupHolder);

        events.removeHandler(this);

        worldStage = null;
    }

    public void setBounds(float minY, float maxY) {
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Y is reported negated, so a holder Y of 30 gives rect.y -30; width and height are the
     * holder's, which fills the root.
     */
    public void getBounds(Rectangle rect) {
        rect.x = worldGroupHolder.getX();
        rect.y = -worldGroupHolder.getY();
        rect.width = worldGroupHolder.getWidth();
        rect.height = worldGroupHolder.getHeight();
    }

    public void setWorldGroup(Actor newWorldGroup) {
        this.worldGroup = newWorldGroup;
        worldGroupHolder.setWorldGroup(newWorldGroup);
    }

    public void setY(float y) {
        if (blockY) {
            return;
        }
        forceSetY(y);
    }

    public float getWorldGroupHeight() {
        return worldGroupHolder.getHeight();
    }

    public void setBlockY(boolean blockY) {
        this.blockY = blockY;
    }

    public void changeY(float delta) {
        // A positive delta lowers the holder Y; Y 40 with delta 10 requests 30, and then blockY
        // and clamping apply.
        setY(worldGroupHolder.getY() - delta);
    }

    public float getY() {
        return worldGroupHolder.getY();
    }

    public void addPositionDeviation(Vector2 posDev) {
        // Held by reference and re-read every update, so callers animate the offset by mutating
        // the same Vector2; removal matches by identity.
        worldGroupHolder.positionDeviations.add(posDev);
    }

    public void removePositionDeviation(Vector2 posDev) {
        worldGroupHolder.positionDeviations.removeValue(posDev, true);
    }

    public void addScaleDeviation(MutableFloat mFloat) {
        // All registered factors are multiplied together each update; removal matches by identity.
        worldGroupHolder.scaleDeviations.add(mFloat);
    }

    public void removeScaleDeviation(MutableFloat mFloat) {
        worldGroupHolder.scaleDeviations.removeValue(mFloat, true);
    }

    public void handleFling(float velocityY) {
        inertiaHandler.start(velocityY);
    }

    public boolean isCameraHandlingPan() {
        return dragCameraListener.panStarted;
    }

    public void scrollTo(float wordlCoordsY, float duration, Interpolation interpolation, boolean blockCamera) {
        scrollTo(wordlCoordsY, duration, interpolation, blockCamera, null);
    }

    public void scrollTo(float wordlCoordsY, float duration, Interpolation interpolation, boolean blockCamera, Runnable onCompleted) {
        // The target is measured against the world actor's height, not the stage's; world height
        // 100 and target 80 give -80 + 50 = -30, clamped later by forceSetY.
        float newY = -wordlCoordsY + worldGroup.getHeight() / 2f;

        // A previous tween still attached with the lock on is unlocked here, because removing it
        // stops it before end() could release the lock.
        if (changeYAction.getActor() != null && changeYAction.blockCamera) setBlockY(false);
        worldGroup.removeAction(changeYAction);
        // Restarting clears the began state, so begin() reads the start Y again on the next run.
        changeYAction.restart();
        changeYAction.setTargetY(newY);
        changeYAction.setDuration(duration);
        changeYAction.setInterpolation(interpolation);
        changeYAction.setBlockCamera(blockCamera);
        changeYAction.setOnCompleted(onCompleted);
        // The tween runs as a scene2d action on the world actor, so it advances when the world
        // stage acts, not in this system's update.
        worldGroup.addAction(changeYAction);
    }

    @Override
    public void update(float deltaTime) {
        inertiaHandler.update(deltaTime);
        // Recomputed every frame so that deviations mutated elsewhere take effect without any
        // notification.
        worldGroupHolder.updateWorldGroupPosition();
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof InterceptWorldCameraInputHandlingEvent) {
            // The interceptor stays until the next touch up clears it.
            inputInterceptor = ((InterceptWorldCameraInputHandlingEvent) eventInfo).getInterceptor();
        }
    }

    public void handleHudEvent(InputEvent event) {
        dragCameraListener.handleTouchFromHud(event);
    }

    private void forceSetY(float y) {
        // With minY 0, maxY 300 and stage height 103, the allowed range is [0, 197].
        float camY = MathUtils.clamp(y, minY, maxY - worldStage.getHeight());
        worldGroupHolder.setY(camY);
    }

    public float getScrollProgress() {
        float value = worldGroupHolder.getY();
        float max = maxY - worldStage.getHeight();
        // Divides Y by the range's top only, without subtracting minY; Y 98.5 over a top of 197
        // gives 0.5.
        return value / max;
    }

    /**
     * Turns a fling velocity into a decaying per-frame scroll: each frame moves by the velocity
     * scaled by (1 - eased progress) until duration seconds have passed.
     */
    private class InertiaHandler {
        private float velocity;
        private float timeElapsed;

        float duration;
        Interpolation interpolation;

        public InertiaHandler(Interpolation interpolation, float duration) {
            this.duration = duration;
            this.interpolation = interpolation;
        }

        public void start(float velocityY) {
            timeElapsed = 0;
            // Gesture velocity is scaled by 0.01 to a per-frame step, so 2000 becomes 20 units per
            // frame at the start.
            float newVelocity = velocityY * 0.01f;
            velocity = newVelocity;
        }

        public void update(float deltaTime) {
            // The check comes before elapsed time is added, so one frame with progress capped at 1
            // still runs; it moves by zero because pow2Out(1) is 1.
            if (timeElapsed > duration) {
                return;
            }

            timeElapsed += deltaTime;
            float progress = Math.min(1, timeElapsed / duration);
            // Halfway, pow2Out(0.5) is 0.75, so the step is 0.25 * 20 = 5; the negation makes
            // changeY raise the holder Y by 5.
            float amount = (1 - interpolation.apply(progress)) * velocity;
            float newY = -amount;

            changeY(newY);
        }
    }

    /**
     * Tween of the holder Y that goes through forceSetY, so blockY does not stop it, and that can
     * hold the block for its whole run so user input cannot fight it.
     */
    private class ChangeYAction extends TemporalAction {
        private boolean blockCamera;
        private float startY;
        private float targetY;
        private Runnable onCompleted;

        public void setBlockCamera(boolean blockCamera) {
            this.blockCamera = blockCamera;
        }

        public void setTargetY(float targetY) {
            this.targetY = targetY;
        }

        @Override
        protected void begin() {
            super.begin();
            // The start is read when the action first acts, not when scrollTo is called.
            startY = getY();
            if (blockCamera) setBlockY(true);
        }

        @Override
        protected void update(float percent) {
            // Each step is clamped like any other Y; start 0 and target -30 give -15 halfway,
            // before clamping.
            forceSetY(startY + ((targetY - startY) * percent));
        }

        @Override
        protected void end() {
            super.end();
            if (blockCamera) setBlockY(false);

            // Runs after the lock, if any, has been lifted.
            if (onCompleted != null) onCompleted.run();
        }

        public void setOnCompleted(Runnable onCompleted) {
            this.onCompleted = onCompleted;
        }
    }

    /**
     * Gesture listener on the world root: pans scroll the camera or go to the interceptor, flings
     * start inertia, and touch up resets the per-gesture state.
     */
    private class CameraInputListener extends ActorGestureListener {
        boolean cutFirstPan;
        boolean inputFromHud;
        boolean panStarted;

        public CameraInputListener() {
            // Tap square half-size 2, tap count interval 0.4 s, long press 1.1 s, maximum fling
            // delay 0.15 s.
            super(2.0f, 0.4f, 1.1f, 0.15f);
        }

        void handleTouchFromHud(InputEvent event) {
            Group root = getEngine().getSystem(WorldStageSystem.class).getRootGroup();
            dragCameraListener.inputFromHud = true;
            // Gives this listener touch focus on the HUD stage, so the rest of that touch's drag
            // and up events arrive here in HUD pixels rather than world units.
            event.getStage().addTouchFocus(dragCameraListener, root,
                    event.getTarget(), event.getPointer(), event.getButton());
            inputFromHud = true;
            // The next pan from this HUD touch contributes no movement.
            cutFirstPan = true;
            onTouchDown();
        }

        @Override
        public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
            onTouchDown();
        }

        private void onTouchDown() {
            // The touch is announced only when no interceptor holds the input.
            if (inputInterceptor == null) {
                WorldCameraHandlesTouchEvent.dispatch(getEngine().getSystem(EventsSystem.class).getManager());
            }
        }

        @Override
        public void fling(InputEvent event, float velocityX, float velocityY, int button) {
            if (inputFromHud) {
                // Converts HUD pixels to world units; 1000 px/s becomes about 46.7.
                velocityY *= WorldStageSystem.UPP;
            }
            handleFling(velocityY);
        }

        @Override
        public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            if (inputFromHud) {
                if (cutFirstPan) {
                    deltaY = 0;
                    cutFirstPan = false;
                } else {
                    deltaY *= WorldStageSystem.UPP;
                }
            }
            if (inputInterceptor == null) {
                // changeY(-deltaY) adds deltaY to the holder Y, so a drag of 5 upward moves the
                // world up 5 units.
                WorldCameraSystem.this.changeY(-deltaY);
                panStarted = true;
            } else {
                inputInterceptor.onPan(worldStage, x, y);
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Any touch up clears the interceptor and all gesture flags, so an interception lasts
            // one gesture.
            inputInterceptor = null;
            inputFromHud = false;
            panStarted = false;
            cutFirstPan = false;
        }
    }

    /**
     * Full-size group holding the world actor; its own Y is the camera offset, while the child's
     * position and scale are recomputed from centring and deviations.
     */
    private class WorldGroupHolder extends WidgetGroup {

        private Actor worldGroup;
        private final Array<Vector2> positionDeviations = new Array<>();
        private final Array<MutableFloat> scaleDeviations = new Array<>();

        public WorldGroupHolder () {
            setFillParent(true);
        }

        public void setWorldGroup(Actor worldGroup) {
            // Only a non-null actor given to an empty holder is added; any other call, null or a
            // second actor while one is held, just removes and clears the held one, so swapping
            // actors takes two calls.
            if (worldGroup != null && this.worldGroup == null) {
                this.worldGroup = worldGroup;

                // Set default values
                this.worldGroup.setSize(WorldStageSystem.MIN_WIDTH, WorldStageSystem.MIN_HEIGHT);
                this.worldGroup.setOrigin(Align.center);
                // The superclass method is called because this class's own addActor throws.
                super.addActor(this.worldGroup);

                updateWorldGroupPosition();
            } else {
                super.removeActor(this.worldGroup, true);
                this.worldGroup = null;
            }
        }

        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            updateWorldGroupPosition();
        }

        public void updateWorldGroupPosition() {
            // Centres the child: a 70-wide holder and a 58-wide child give 6; position deviations
            // are then added and scale factors multiplied, so 1.2 and 0.5 give 0.6.
            float deltaX = (getWidth() - worldGroup.getWidth()) / 2;
            float deltaY = (getHeight() - worldGroup.getHeight()) / 2;

            for (int i = 0; i < positionDeviations.size; i++) {
                Vector2 posDeviation = positionDeviations.get(i);
                deltaX += posDeviation.x;
                deltaY += posDeviation.y;
            }

            float scale = 1f;
            for (int i = 0; i < scaleDeviations.size; i++) {
                scale *= scaleDeviations.get(i).get();
            }


            worldGroup.setScale(scale);
            worldGroup.setPosition(deltaX, deltaY);
        }

        /**
         * Direct add and remove are rejected; the child is managed through setWorldGroup.
         */
        @Override
        @Deprecated
        public void addActor(Actor actor) {
            throw new UnsupportedOperationException("Use #setWorldGroup(Group)");
        }

        @Override
        @Deprecated
        public boolean removeActor(Actor actor, boolean unfocus) {
            throw new UnsupportedOperationException("Use #setWorldGroup(Group)");
        }
    }

    /**
     * Receives pan positions from the root's listener, together with the world stage, while it
     * holds the input.
     */
    public interface WorldCameraInputInterceptor {
        void onPan(Stage stage, float x, float y);
    }
}
