package com.soldatix.common.scene2d;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Lets an actor authored in one unit (for example an LML template in HUD pixels) live among actors
 * in another unit (world units). The wrapped actor keeps its size in its own units and is drawn
 * and hit through an inner transform group scaled by {@code scale}; the wrapper itself is sized in
 * the outer units and keeps scale 1, so its position, size, scale, rotation and origin can be
 * driven like any other world actor.
 * <p>
 * For example, a 200 x 100 px actor wrapped with scale 0.05 gives a 10 x 5 wrapper. Resizing the
 * wrapper resizes the actor to the wrapper size divided by the scale.
 * <p>
 * Both the wrapper and the inner group are touchable only through their children, so touches on
 * empty parts of the wrapped actor reach the actors below, as with a Table.
 */
public class WorldTransformWrapper extends Group {
    private final Actor actor;
    private final float scale;
    private final Group scaleGroup;

    public WorldTransformWrapper(Actor actor, float scale) {
        if (actor == null) throw new IllegalArgumentException("actor cannot be null");
        if (scale <= 0f) throw new IllegalArgumentException("scale must be positive: " + scale);
        this.actor = actor;
        this.scale = scale;

        setTouchable(Touchable.childrenOnly);

        // Scales about its bottom-left corner, so the actor's local (0, 0) stays at the wrapper's.
        scaleGroup = new Group();
        scaleGroup.setTouchable(Touchable.childrenOnly);
        scaleGroup.setScale(scale);
        scaleGroup.setSize(actor.getWidth(), actor.getHeight());
        addActor(scaleGroup);

        actor.setPosition(0f, 0f);
        scaleGroup.addActor(actor);

        setSize(actor.getWidth() * scale, actor.getHeight() * scale);
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * Outer units per unit of the wrapped actor.
     */
    public float getScale() {
        return scale;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Runs from the constructor's setSize too, before the fields are set.
        if (actor == null) return;
        float innerWidth = getWidth() / scale;
        float innerHeight = getHeight() / scale;
        scaleGroup.setSize(innerWidth, innerHeight);
        actor.setSize(innerWidth, innerHeight);
    }
}
