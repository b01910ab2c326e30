package com.soldatix.common.scene2d.dragpane;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A drop target as seen by DropTargetDragHandler. The target being dropped on receives
 * onDraggableDropped instead of onLostTargetFocus.
 */
public interface DropCandidate {

    /**
     * Returns actor that represents this DropCandidate instance.
     */
    Actor getDropTarget();

    /**
     * Checks if given dragged actor is suitable to be dropped onto this one.
     */
    boolean isSuitableForDrop(Actor draggedActor);

    /**
     * Called when draggable was dropped «inside» this target.
     */
    void onDraggableDropped(Actor draggableActor);

    /**
     * Called when this candidate has become the closest target for a draggable.
     * Note that only one target can be focused by a particular draggable at the current moment.
     */
    void onGainTargetFocus();

    /**
     * Called when this candidate has lost its position as the closest target for a draggable.
     */
    void onLostTargetFocus();
}
