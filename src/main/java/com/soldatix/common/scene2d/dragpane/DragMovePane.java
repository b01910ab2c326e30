/*
 * Lets a building actor be dragged by hiding it and showing a MimicActor copy that follows the
 * pointer inside this group. The inner DragListener is attached to the actor to be dragged and
 * starts a drag on the first touchDragged event. It converts each pointer position from the
 * event's stage into this pane's StageX. It reports begin, move and end to an optional
 * DragMoveHandler together with the mimic's stage bounds. Drag-origin settings shift the mimic
 * relative to the pointer, and cancel ends an active drag as cancelled.
 */
package com.soldatix.common.scene2d.dragpane;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.MimicActor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.StageX;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.soldatix.common.scene2d.Scene2dUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;
import lv.yarr.defence.screens.game.entities.controllers.CommonBuildingNode;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

/**
 * Lets the user drag a building actor around the screen using a mimic actor,
 * reporting the drag progress to a {@link DragMoveHandler}.
 */
public class DragMovePane extends Group {
    /**
     * Sentinel alignment meaning no alignment-based offset, so only the extra offsets apply.
     */
    public static final int NO_OFFSET_ORIGIN = -1;
    /**
     * Set by setStage and null while the pane is off a stage; cancel and coordinate conversion
     * need it.
     */
    private StageX stage;
    private final DragMovePane.DragListener dragListener;
    private DragMoveHandler dragHandler = null;

    /**
     * Static scratch objects shared by every pane; the bounds handed to the handler are tmpRect
     * itself, so a handler must copy them to keep them past the call.
     */
    static private final Vector2 tmpVec2 = new Vector2();
    static private final Rectangle tmpRect = new Rectangle();

    public DragMovePane(GameContext ctx) {
        // The pane itself takes no touches; only its children, such as the mimic, can be hit.
        setTouchable(Touchable.childrenOnly);
        dragListener = new DragMovePane.DragListener(ctx, this);
    }

    public EventListener getDragListener() {
        return dragListener;
    }

    public void setDragHandler(DragMoveHandler dragHandler) {
        this.dragHandler = dragHandler;
    }

    /**
     * Read only in beginDragging, so a change applies from the next drag. For example, a center
     * alignment on an actor 100 wide gives getX(center) = x + 50 and an X offset of -50. That
     * places the mimic's center on the pointer before the extras are added.
     */
    public void setDragOrigin(int alignment, float extraX, float extraY) {
        this.dragListener.dragOffsetOrigin = alignment;
        this.dragListener.dragOffsetExtraX = extraX;
        this.dragListener.dragOffsetExtraY = extraY;
    }

    public void resetDragOrigin() {
        setDragOrigin(NO_OFFSET_ORIGIN, 0, 0);
    }

    /**
     * Ends any active drag as cancelled and releases this listener's touch focus; the pane must be
     * on a stage.
     */
    public void cancel() {
        dragListener.cancelInputHandling();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Coordinate conversion and touch-focus cancelling go through StageX, so any other
            // stage is rejected here.
            if (!(stage instanceof StageX)) throw new IllegalStateException("DragPane can be used on StageX only!");
            this.stage = (StageX) stage;
        }
        else {
            this.stage = null;
        }
    }

    /**
     * The bounds passed to these callbacks come from computeMimicStageBounds, the shared scratch
     * rectangle.
     */
    public interface DragMoveHandler {
        GridPoint2 getCurrentTargetTile();
        boolean getLastTargetBuildAllowed();
        void onBeginDragging(DragMovePane dragPane, Actor sourceActor, Rectangle mimicBounds, CommonBuildingNode node);
        void onDragging(DragMovePane dragPane, Actor sourceActor, Rectangle mimicBounds);
        void onEndDragging(DragMovePane dragPane, Actor sourceActor, Rectangle mimicBounds, boolean cancelled);
    }

    /**
     * Non-static, so it reads the pane's current dragHandler and stage. dragging marks whether the
     * mimic is shown and the source actor hidden.
     */
    private class DragListener extends InputListener {
        final DragMovePane dragPane;
        final MimicActor mimic;
        final Table touchGrab;

        GameContext ctx;
        boolean dragging = false;
        float dragOffsetX, dragOffsetY;

        int dragOffsetOrigin = NO_OFFSET_ORIGIN;
        float dragOffsetExtraX = 0f;
        float dragOffsetExtraY = 0f;

        /**
         * Taken from the touched actor's user object when a drag begins. The view controller
         * lookup needs it, so endDragging relies on a drag having begun.
         */
        CommonBuildingNode node;

        public DragListener(GameContext ctx, DragMovePane dragPane) {
            this.ctx = ctx;
            this.dragPane = dragPane;
            mimic = new MimicActor();

            touchGrab = new Table();
            initTouchGrab();
        }

        private void initTouchGrab() {
            touchGrab.setFillParent(true);
            touchGrab.setTouchable(Touchable.enabled);
            Image grabImage = new Image(new NinePatchDrawable(DrawableUtils.getPatch(ctx, "game-hud", "rect-big-patch")));
            touchGrab.add(grabImage).fill().expand();

            grabImage.setColor(App.inst().getUiSkin().getSkin().getColor("dim-light"));
            // Keeps the skin colour's RGB but sets alpha to 0.3.
            grabImage.setColor(grabImage.getColor().r, grabImage.getColor().g, grabImage.getColor().b, 0.3f);

            // Returning true for every event marks all input reaching the grab layer as handled.
            touchGrab.addListener(new EventListener() {
                @Override
                public boolean handle(Event event) {
                    return true;
                }
            });
        }

        /**
         * Returning true keeps touch focus, so touchDragged and touchUp reach this listener. A new
         * press also clears any stale dragging flag.
         */
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            dragging = false;
            return true;
        }

        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            Vector2 coord = convertCoordinates(event.getStage(), event.getStageX(), event.getStageY());
            // The first drag event starts the drag. The actor is handed to the mimic before
            // positioning, so getActor() is valid when the handler is told.
            if (!dragging) {
                beginDragging(event.getListenerActor(), coord.x, coord.y);
                updateMimicPosition(coord.x, coord.y);

                // The event target's user object must be a CommonBuildingNode, or this cast
                // throws.
                node = (CommonBuildingNode) event.getTarget().getUserObject();

                if (dragHandler != null) {
                    dragHandler.onBeginDragging(dragPane, getActor(), computeMimicStageBounds(), node);
                }

            } else {
                updateMimicPosition(coord.x, coord.y);
            }

            // Also runs on the first event, right after onBeginDragging, because beginDragging has
            // already set dragging.
            if (dragging && dragHandler != null) {
                dragHandler.onDragging(dragPane, getActor(), computeMimicStageBounds());
            }
        }

        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // A tap without movement never started a drag, so nothing is ended.
            if (dragging) {
                finisDragging(false);
            }
        }

        private void finisDragging(boolean cancelled) {
            endDragging(getActor(), computeMimicStageBounds(), cancelled);
        }

        private void endDraggingWithConfirmation(final Actor actor, final Rectangle dragStageBounds, final boolean cancelled) {
            BuildingComponent buildingCmp = BuildingComponent.get(node.getEntity());

            if (dragHandler != null) {
                GridPoint2 tilePt = dragHandler.getCurrentTargetTile();
                setMimicPosToTile(tilePt, buildingCmp.getBuildingType());
            }

            mimic.setSize(actor.getWidth() * 2, actor.getHeight() * 2);
            mimic.setInputPassthrough(true);

            if (dragHandler != null) {
                boolean buildAllowed = dragHandler.getLastTargetBuildAllowed();
                if (!buildAllowed) {
                    endDragging(actor, dragStageBounds, true);
                    return;
                }

                //No greater sense to move a building to its original position.
                GridPoint2 currPt = dragHandler.getCurrentTargetTile();
                boolean sameAsOrigin = currPt.x == buildingCmp.getTileX() && currPt.y == buildingCmp.getTileY();
                if (sameAsOrigin) {
                    endDragging(actor, dragStageBounds, true);
                    return;
                }
            }

            dragPane.addActorBefore(mimic, touchGrab);
            touchGrab.layout();
            getViewController().showConfirmation();
            getViewController().setConfirmationCallback(new BottomHudViewController.ConfirmationCallback() {
                @Override
                public void onConfirmed() {
                    endDragging(actor, dragStageBounds, cancelled);
                }

                @Override
                public void onDeclined() {
                    endDragging(actor, dragStageBounds, true);
                }
            });
        }

        private void endDragging(Actor actor, Rectangle dragStageBounds, boolean cancelled) {
            dragging = false;
            // The real actor is made visible while the mimic still holds it; after setActor(null)
            // it could not be reached through the mimic.
            mimic.getActor().setVisible(true);
            mimic.setActor(null);
            // Removing an actor that is not a child does nothing, so this works whether or not the
            // grab layer was added.
            dragPane.removeActor(mimic);
            dragPane.removeActor(touchGrab);
            getViewController().hideConfirmation();

            // The handler is told last, once the pane is back in its idle state.
            if (dragHandler != null) dragHandler.onEndDragging(dragPane, actor, dragStageBounds, cancelled);
        }

        private void beginDragging(Actor actor, float x, float y) {
            dragging = true;
            if (dragOffsetOrigin != NO_OFFSET_ORIGIN) {
                // Offset from the actor's bottom-left to the chosen aligned point, negated so that
                // the point lands on the pointer.
                dragOffsetX = actor.getX() - actor.getX(dragOffsetOrigin);
                dragOffsetY = actor.getY() - actor.getY(dragOffsetOrigin);
            } else {
                dragOffsetX = 0f;
                dragOffsetY = 0f;
            }
            dragOffsetX += dragOffsetExtraX;
            dragOffsetY += dragOffsetExtraY;
            // The source actor is hidden while the mimic draws it at the pointer position.
            actor.setVisible(false);
            mimic.setActor(actor);
            dragPane.addActor(mimic);

            // Other listeners lose touch focus for this pointer, leaving only this listener and
            // the actor to receive the rest of the drag.
            actor.getStage().cancelTouchFocusExcept(this, actor);
        }

        private Vector2 convertCoordinates(Stage eventStage, float x, float y) {
            // Goes through screen space because the event may come from a different stage than the
            // pane's. The y value is shifted by the app's current pad before mapping into the
            // pane's stage.
            Vector2 splashStageCoord = eventStage.stageToScreenCoordinates(new Vector2(x, y));
            splashStageCoord.add(0, App.inst().getCurrentPad());
            Vector2 mainStageCoord = stage.screenToStageCoordinates(new Vector2(splashStageCoord.x, splashStageCoord.y));
            return mainStageCoord;
        }

        void cancelInputHandling() {
            if (dragging) {
                finisDragging(true);
            }
            // Touch focus is dropped even when no drag was active.
            stage.cancelTouchFocus(this);
        }

        Actor getActor() {
            return mimic.getActor();
        }

        private void updateMimicPosition(float x, float y) {
            // Converts into pane-local space using the shared tmpVec2, then adds the offset fixed
            // at drag start.
            Vector2 vec = dragPane.stageToLocalCoordinates(tmpVec2.set(x, y));
            mimic.setPosition(vec.x + dragOffsetX, vec.y + dragOffsetY);
        }

        private void setMimicPosToTile(GridPoint2 tilePoint, BuildingType type) {
            Vector2 buildPos = ctx.getSystem(BuildingController.class).getTargetBuildingPosition(tilePoint.x - 1, tilePoint.y, type);
            buildPos = ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(buildPos);
            buildPos = mimic.getStage().screenToStageCoordinates(buildPos);

            mimic.setPosition(buildPos.x - 10, buildPos.y);
        }

        private Rectangle computeMimicStageBounds() {
            // Returns the shared static rectangle, which is overwritten on each call.
            return tmpRect.set(Scene2dUtils.localToStageBounds(mimic));
        }

        private BottomHudViewController.BuildingViewController getViewController() {
            BuildingComponent buildingCmp = BuildingComponent.get(node.getEntity());
            // Picks the bottom HUD controller that matches the dragged node's building type.
            return ctx.getSystem(HudController.class).getBottomHud().getBuildingViewController(buildingCmp.getBuildingType());
        }
    }
}
