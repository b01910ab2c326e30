/*
 * Wraps a plain actor as a DropCandidate that accepts every dragged actor, ignores drop and focus
 * notifications, and prints as the actor.
 */
package com.soldatix.common.scene2d.dragpane;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class DropCandidateAdapter implements DropCandidate {

    protected final Actor actor;

    public DropCandidateAdapter(Actor actor) {
        this.actor = actor;
    }

    @Override
    public Actor getDropTarget() {
        return actor;
    }

    @Override
    public String toString() {
        return actor.toString();
    }

    /**
     * Accepts any dragged actor, so a wrapped actor is always a suitable target.
     */
    @Override
    public boolean isSuitableForDrop(Actor draggedActor) {
        return true;
    }

    @Override
    public void onDraggableDropped(Actor draggableActor) {
        // Do nothing.
    }

    @Override
    public void onGainTargetFocus() {
        // Do nothing.
    }

    @Override
    public void onLostTargetFocus() {
        // Do nothing.
    }
}
