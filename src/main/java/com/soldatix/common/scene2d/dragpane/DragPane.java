/*
 * Lets actors be dragged out onto this pane: the caller attaches the listener from getDragListener
 * to them, and once a touch moves far enough in an allowed direction the touched actor is hidden
 * and a MimicActor holding it follows the pointer inside the pane. An optional DragHandler is told
 * when the drag begins, on every move and when it ends. The drag ends on touch up, or with
 * returnedToPane set when the mimic sinks below returnToPaneHeight. The pane must sit on a StageX.
 */
package com.soldatix.common.scene2d.dragpane;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.MimicActor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.StageX;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.soldatix.common.scene2d.Scene2dUtils;

public class DragPane extends Group {

    public static final int NO_OFFSET_ORIGIN = -1;

    private final DragListener dragListener;

    private StageX stage;

    private DragHandler dragHandler = null;

    /**
     * Pane-local y below which the mimic ends the drag as returned to the pane; zero or less,
     * including the default -1, turns this off.
     */
    private float returnToPaneHeight = -1;


    public DragPane() {
        dragListener = new DragListener(this);
        // Neither the pane nor its children, the mimic included, take touch input, so touches
        // reach the actors that carry the drag listener rather than this overlay.
        setTouchable(Touchable.disabled);
    }

    // region Settings delegation

    public EventListener getDragListener() { return dragListener; }

    public void setDragHandler(DragHandler dragHandler) {
        this.dragHandler = dragHandler;
    }

    /**
     * Angles are in degrees counterclockwise from the positive x axis with y up, so the defaults
     * 45 and 135 accept only moves leaning more upward than sideways; both bounds are exclusive.
     */
    public void setDragThreshold(float minDist, float minAngle, float maxAngle) {
        dragListener.dragDistThreshold = minDist;
        dragListener.dragMinAngleThreshold = minAngle;
        dragListener.dragMaxAngleThreshold = maxAngle;
    }

    /**
     * originAlign names the point of the dragged actor, such as its center, that is placed under
     * the pointer; NO_OFFSET_ORIGIN keeps the grab point instead, and the extra offset is added
     * either way.
     */
    public void setDragOrigin(int originAlign, float offsetX, float offsetY) {
        dragListener.dragOffsetOrigin = originAlign;
        dragListener.dragOffsetExtraX = offsetX;
        dragListener.dragOffsetExtraY = offsetY;
    }

    public void setUseMimicActor(boolean useMimicActor) {
        dragListener.setUseMimicActor(useMimicActor);
    }

    public void setReturnToPaneHeight(float returnToPaneHeight) {
        this.returnToPaneHeight = returnToPaneHeight;
    }

    // endregion Settings delegation

    public void resetDragOrigin() {
        setDragOrigin(NO_OFFSET_ORIGIN, 0, 0);
    }

    public void cancel() {
        dragListener.cancelInputHandling();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (!(stage instanceof StageX)) {
                throw new IllegalStateException("DragPane can be used on StageX only!");
            }
            this.stage = (StageX) stage;
        } else {
            this.stage = null;
        }
    }

    private class DragListener extends InputListener {

        final DragPane dragPane;
        final MimicActor mimic;

        private boolean useMimicActor = true;

        float dragDistThreshold = 15;
        float dragMinAngleThreshold = 45;
        float dragMaxAngleThreshold = 135;

        boolean dragging = false;
        float initialX;
        float initialY;
        int dragOffsetOrigin = NO_OFFSET_ORIGIN;
        float dragOffsetExtraX = 0;
        float dragOffsetExtraY = 0;
        float dragOffsetX;
        float dragOffsetY;

        public DragListener(DragPane dragPane) {
            this.dragPane = dragPane;
            mimic = new MimicActor();
            mimic.setTouchable(Touchable.disabled);
        }

        public void setUseMimicActor(boolean useMimicActor) {
            this.useMimicActor = useMimicActor;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A touch arriving mid-drag is refused so it cannot restart the gesture; returning
            // true otherwise makes this listener receive the touch's later drag and up events.
            if (dragging) {
                return false;
            }
            initialX = x;
            initialY = y;
            dragging = false;
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (!dragging) {
                Vector2 curPos = tmpVec2.set(x, y);
                // With the default threshold of 15, a move from (0,0) to (3,20) is about 20.2 away
                // and goes on to the angle test; shorter moves do nothing yet.
                if (curPos.dst(initialX, initialY) > dragDistThreshold) {
                    // Determine dragging angle.
                    Vector2 dir = curPos.sub(initialX, initialY);
                    float angle = dir.angle();
                    // That move's angle is about 81.5 degrees, inside 45..135, so the drag starts;
                    // a move to (20,3) gives about 8.5 degrees and the touch focus is released
                    // instead.
                    if (angle > dragMinAngleThreshold && angle < dragMaxAngleThreshold) {
                        // Dragging angle is OK, so we can start the dragging process.
                        beginDragging(event.getListenerActor(), -x, -y);
                        updateMimicPosition(event.getStageX(), event.getStageY());

                        if (dragHandler != null) {
                            dragHandler.onBeginDragging(dragPane, getActor(), computeMimicStageBounds());
                        }
                    } else {
                        cancelInputHandling();
                    }
                }
            } else {
                updateMimicPosition(event.getStageX(), event.getStageY());

                // After this early end dragging is false, so no onDragging call follows below.
                if (returnToPaneHeight > 0) {
                    if (mimic.getY() < returnToPaneHeight) {
                        finisDragging(true);
                        cancelInputHandling();
                    }
                }
            }

            if (dragging && dragHandler != null) {
                dragHandler.onDragging(dragPane, getActor(), computeMimicStageBounds());
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (dragging) {
                finisDragging(false);
            }
        }

        /**
         * Reads the actor and bounds first because endDragging empties and removes the mimic.
         */
        private void finisDragging(boolean returnedToPane) {
            Actor actor = getActor();
            Rectangle stageBounds = computeMimicStageBounds();
            endDragging();

            if (dragHandler != null) {
                dragHandler.onEndDragging(dragPane, actor, stageBounds, returnedToPane);
            }
        }

        void cancelInputHandling() {
            stage.cancelTouchFocus(this);
        }

        Actor getActor() {
            return mimic.getActor();
        }

        private void updateMimicPosition(float stageX, float stageY) {
            Vector2 newPos = dragPane.stageToLocalCoordinates(tmpVec2.set(stageX, stageY));
            mimic.setPosition(newPos.x + dragOffsetX, newPos.y + dragOffsetY);
        }

        private void beginDragging(Actor listenerActor, float x, float y) {
            dragging = true;

            if (dragOffsetOrigin == NO_OFFSET_ORIGIN) {
                // x and y arrive negated from touchDragged as the touch point in the actor's own
                // coordinates, so the mimic's corner trails the pointer by the grab offset.
                dragOffsetX = x;
                dragOffsetY = y;
            } else {
                // Example: a 100 by 40 actor with center alignment has getX(center) equal to
                // getX() + 50, so the offsets are -50 and -20 and the actor's center sits under
                // the pointer.
                dragOffsetX = listenerActor.getX() - listenerActor.getX(dragOffsetOrigin);
                dragOffsetY = listenerActor.getY() - listenerActor.getY(dragOffsetOrigin);
            }
            // Append extra offset.
            dragOffsetX += dragOffsetExtraX;
            dragOffsetY += dragOffsetExtraY;

            // The real actor stays in place but hidden while the mimic stands in for it; with
            // useMimicActor false the mimic is added yet kept invisible.
            listenerActor.setVisible(false);
            mimic.setActor(listenerActor);
            dragPane.addActor(mimic);
            mimic.setVisible(useMimicActor);

            // Be sure that we take a smart control of the touch focus.
            listenerActor.getStage().cancelTouchFocusExcept(this, listenerActor);
        }

        private void endDragging() {
            dragging = false;
            mimic.getActor().setVisible(true);
            mimic.setActor(null);
            dragPane.removeActor(mimic);
        }

        private Rectangle computeMimicStageBounds() {
            // Returns the shared static rectangle, so bounds given to a DragHandler are
            // overwritten by the next call and must be copied to be kept.
            return tmpRect.set(Scene2dUtils.localToStageBounds(mimic));
        }
    }

    public interface DragHandler {
        void onBeginDragging(DragPane dragPane, Actor actor, Rectangle stageBounds);

        void onDragging(DragPane dragPane, Actor actor, Rectangle stageBounds);

        void onEndDragging(DragPane dragPane, Actor actor, Rectangle stageBounds, boolean returnedToPane);
    }


    private static final Vector2 tmpVec2 = new Vector2();
    private static final Rectangle tmpRect = new Rectangle();
}
