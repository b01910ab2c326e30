package com.soldatix.common.scene2d;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * Single-child group whose own scale is applied to its child as a transform and is also reflected
 * in its layout size. A widget that ignores scale (a Table, a Label) can thus be scaled inside a
 * table or other layout: with scale 0.5, a child preferring 200 x 80 makes the wrapper prefer
 * 100 x 40, and the child is laid out at 200 x 80 and drawn at half size filling the wrapper.
 * <p>
 * Transform is switched on only while the scale or rotation is not the identity, so an unscaled
 * wrapper does not flush the batch. The origin stays at the bottom-left corner (the default) so
 * the scaled child exactly covers the wrapper's bounds.
 */
public class TransformScalableWrapper<T extends Actor> extends WidgetGroup {
    private T actor;

    public TransformScalableWrapper() {
        setTouchable(Touchable.childrenOnly);
        updateTransform();
    }

    public T getActor() {
        return actor;
    }

    /**
     * Replaces the child. Null removes it.
     */
    public void setActor(T actor) {
        if (actor == this) throw new IllegalArgumentException("actor cannot be the wrapper itself.");
        if (actor == this.actor) return;
        if (this.actor != null) {
            super.removeActor(this.actor, true);
        }
        this.actor = actor;
        if (actor != null) {
            super.addActor(actor);
        }
        invalidateHierarchy();
    }

    @Override
    protected void scaleChanged() {
        super.scaleChanged();
        updateTransform();
        // The scaled child size is this wrapper's layout size.
        invalidateHierarchy();
    }

    @Override
    protected void rotationChanged() {
        super.rotationChanged();
        updateTransform();
    }

    private void updateTransform() {
        setTransform(getScaleX() != 1f || getScaleY() != 1f || getRotation() != 0f);
    }

    @Override
    public void layout() {
        if (actor == null) return;
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float width = scaleX != 0f ? getWidth() / Math.abs(scaleX) : 0f;
        float height = scaleY != 0f ? getHeight() / Math.abs(scaleY) : 0f;
        actor.setBounds(0f, 0f, width, height);
        if (actor instanceof Layout) ((Layout) actor).validate();
    }

    @Override
    public float getMinWidth() {
        return childSize(actor instanceof Layout ? ((Layout) actor).getMinWidth() : actorWidth()) * Math.abs(getScaleX());
    }

    @Override
    public float getMinHeight() {
        return childSize(actor instanceof Layout ? ((Layout) actor).getMinHeight() : actorHeight()) * Math.abs(getScaleY());
    }

    @Override
    public float getPrefWidth() {
        return childSize(actor instanceof Layout ? ((Layout) actor).getPrefWidth() : actorWidth()) * Math.abs(getScaleX());
    }

    @Override
    public float getPrefHeight() {
        return childSize(actor instanceof Layout ? ((Layout) actor).getPrefHeight() : actorHeight()) * Math.abs(getScaleY());
    }

    /**
     * 0 means no maximum, as for any Layout; a plain actor has none.
     */
    @Override
    public float getMaxWidth() {
        return actor instanceof Layout ? ((Layout) actor).getMaxWidth() * Math.abs(getScaleX()) : 0f;
    }

    @Override
    public float getMaxHeight() {
        return actor instanceof Layout ? ((Layout) actor).getMaxHeight() * Math.abs(getScaleY()) : 0f;
    }

    private float actorWidth() {
        return actor == null ? 0f : actor.getWidth();
    }

    private float actorHeight() {
        return actor == null ? 0f : actor.getHeight();
    }

    private float childSize(float size) {
        return actor == null ? 0f : size;
    }
}
