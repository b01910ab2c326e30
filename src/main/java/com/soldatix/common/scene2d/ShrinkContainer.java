package com.soldatix.common.scene2d;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;

/**
 * A {@link Container} that takes no room in a layout while it is hidden or its child is hidden.
 * Its min and preferred sizes are then 0 (padding and background included), so a parent table or
 * horizontal group closes the gap instead of leaving an empty slot.
 * <p>
 * Its own {@link #setVisible(boolean)} relayouts the parent at once. A change of the child's
 * visibility is noticed on the next {@link #act(float)}.
 */
public class ShrinkContainer<T extends Actor> extends Container<T> {

    /** The collapsed state the current layout was computed for. */
    private boolean shrunk;

    public ShrinkContainer() {
        super();
        shrunk = isShrunk();
    }

    public ShrinkContainer(T actor) {
        super(actor);
        shrunk = isShrunk();
    }

    /**
     * True while the container or its child is hidden. An empty visible container is not shrunk;
     * it keeps the plain Container sizes (padding and background).
     */
    public boolean isShrunk() {
        if (!isVisible()) return true;
        T actor = getActor();
        return actor != null && !actor.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateShrunk();
    }

    @Override
    public void setActor(T actor) {
        super.setActor(actor);
        updateShrunk();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Group.act runs for hidden actors too, so a child hidden or shown from outside is caught
        // here even while the container itself is hidden.
        updateShrunk();
    }

    private void updateShrunk() {
        boolean shrunk = isShrunk();
        if (shrunk != this.shrunk) {
            this.shrunk = shrunk;
            invalidateHierarchy();
        }
    }

    @Override
    public float getMinWidth() {
        return isShrunk() ? 0f : super.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return isShrunk() ? 0f : super.getMinHeight();
    }

    @Override
    public float getPrefWidth() {
        return isShrunk() ? 0f : super.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return isShrunk() ? 0f : super.getPrefHeight();
    }
}
