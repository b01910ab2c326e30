/*
 * Picks a drop target for a DragPane drag: candidates are registered per actor, those accepting
 * the dragged actor are collected when the drag begins, and on every move the overlapping one with
 * the nearest center becomes the current target. Focus hooks fire whenever that target changes,
 * and at the end of the drag the current target, if any, receives the dropped actor. Callbacks
 * must come in the order begin, moves, end, since the dragging flag gates the candidate filter.
 */
package com.soldatix.common.scene2d.dragpane;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.soldatix.common.scene2d.Scene2dUtils;

public abstract class DropTargetDragHandler implements DragPane.DragHandler {

    private final Vector2 tmpVec2 = new Vector2();
    private final Rectangle tmpRect = new Rectangle();
    private final Rectangle targetBounds = new Rectangle();

    private final ArrayMap<Actor, DropCandidate> dropCandidates = new ArrayMap<>();
    private final Array<DropCandidate> suitableDropCandidates = new Array<DropCandidate>(true, 16);
    private DropCandidate currentDropTarget = null;
    private boolean dragging = false;

    //region Configuration

    public DropTargetDragHandler addDropCandidate(Actor actor) {
        // Keyed by the actor, so registering the same actor again replaces its earlier candidate.
        dropCandidates.put(actor, new DropCandidateAdapter(actor));
        return this;
    }

    public DropTargetDragHandler addDropCandidate(DropCandidate dropCandidate) {
        dropCandidates.put(dropCandidate.getDropTarget(), dropCandidate);
        return this;
    }

    public DropTargetDragHandler removeDropCandidate(Actor actor) {
        dropCandidates.removeKey(actor);
        return this;
    }

    public DropTargetDragHandler removeDropCandidate(DropCandidate dropCandidate) {
        dropCandidates.removeKey(dropCandidate.getDropTarget());
        return this;
    }

    public boolean isDragging() {
        return dragging;
    }

    public DropTargetDragHandler reset() {
        // Refused mid-drag; otherwise every list and the current target are emptied.
        if (dragging) throw new IllegalStateException(
                "Cannot reset during dragging phase. You should reset DragPane first.");
        dropCandidates.clear();
        suitableDropCandidates.clear();
        currentDropTarget = null;
        dragging = false;
        return this;
    }

    public void updateSuitableDropCandidates(Actor draggedActor) {
        // Outside a drag this does nothing; during one it rebuilds the suitable list, the only way
        // candidates added after the drag began become reachable.
        if (!dragging) return;

        suitableDropCandidates.clear();
        for (int i = 0; i < dropCandidates.size; i++) {
            DropCandidate dropCandidate = dropCandidates.getValueAt(i);
            if (dropCandidate.isSuitableForDrop(draggedActor)) {
                suitableDropCandidates.add(dropCandidate);
            }
        }
    }

    //endregion Configuration


    @Override
    public void onBeginDragging(DragPane dragPane, Actor draggedActor, Rectangle mimicStageBounds) {
        dragging = true;
        updateSuitableDropCandidates(draggedActor);
        updateCurrentDropTarget(draggedActor, mimicStageBounds);
    }

    @Override
    public void onDragging(DragPane dragPane, Actor draggedActor, Rectangle mimicStageBounds) {
        updateCurrentDropTarget(draggedActor, mimicStageBounds);
    }

    @Override
    public void onEndDragging(DragPane dragPane, Actor draggedActor, Rectangle mimicStageBounds, boolean returnedToPane) {
        // A last update with the final bounds decides the target; returnedToPane is not consulted,
        // so overlap alone decides the drop.
        updateCurrentDropTarget(draggedActor, mimicStageBounds);

        // Notify current target's listeners.
        DropCandidate curDropCand = currentDropTarget;
        if (curDropCand != null) {
            onDroppedOntoCandidate(draggedActor, curDropCand);
            // Cleared without calling onLostTargetFocus, so the candidate dropped onto gets no
            // focus-lost call.
            currentDropTarget = null;
        }

        suitableDropCandidates.clear();
        dragging = false;
    }

    protected void onCurrentDropCandidateChanged(Actor draggableActor, DropCandidate newCandidate, DropCandidate prevCandidate) {
        // The new target gains focus before the old one loses it; either may be null when the
        // mimic enters or leaves all targets.
        if (newCandidate != null) newCandidate.onGainTargetFocus();
        if (prevCandidate != null) prevCandidate.onLostTargetFocus();
    }

    protected void onDroppedOntoCandidate(Actor draggableActor, DropCandidate dropCandidate) {
        dropCandidate.onDraggableDropped(draggableActor);
    }

    private void updateCurrentDropTarget(Actor draggedActor, Rectangle mimicStageBounds) {
        DropCandidate dropTarget = findClosestDropTarget(draggedActor, mimicStageBounds);

        // Compared by identity, so the hooks fire only when the nearest target really changes.
        if (currentDropTarget != dropTarget) {
            DropCandidate prevDropTarget = currentDropTarget;
            currentDropTarget = dropTarget;
            onCurrentDropCandidateChanged(draggedActor, currentDropTarget, prevDropTarget);
        }
    }

    private DropCandidate findClosestDropTarget(Actor draggableActor, Rectangle mimicStageBounds) {
        DropCandidate closestCandidate = null;
        float minDist = Float.MAX_VALUE;

        for (int i = 0; i < suitableDropCandidates.size; i++) {
            DropCandidate dropCandidate = suitableDropCandidates.get(i);
            Actor targetActor = dropCandidate.getDropTarget();
            targetBounds.set(Scene2dUtils.localToStageBounds(targetActor));

            // Candidates whose stage bounds do not overlap the mimic are skipped however near they
            // are.
            if (Intersector.intersectRectangles(mimicStageBounds, targetBounds, tmpRect)) {
                mimicStageBounds.getCenter(tmpVec2);
                // The center is copied out because tmpVec2 is reused for the target's center next.
                float fromX = tmpVec2.x;
                float fromY = tmpVec2.y;
                float dist = targetBounds.getCenter(tmpVec2).dst(fromX, fromY);

                // Example: mimic center (50,50) and overlapping targets centered at (60,50) and
                // (50,80) give distances 10 and 30, so the first wins; on equal distances the
                // earlier candidate stays, as the test is strict.
                if (dist < minDist) {
                    closestCandidate = dropCandidate;
                    minDist = dist;
                }
            }
        }

        return closestCandidate;
    }

}
