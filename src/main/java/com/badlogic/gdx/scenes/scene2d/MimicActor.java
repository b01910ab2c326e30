package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * Draws another actor in its own place. The mimicked actor stays where it is in the scene graph;
 * while the mimic draws, the actor is moved to the mimic's position for that one call and put back
 * afterwards. The actor's own visibility is ignored, so a hidden actor (for example the source of a
 * drag) can still be shown through a mimic.
 * <p>
 * The class lives in the scene2d package because it reaches Actor's package-private position and
 * parent fields. That lets it move the actor without firing positionChanged, and lets a transform
 * Group compute its transform from the mimic's parent chain.
 * <p>
 * The mimic's color alpha multiplies the actor's alpha. The mimic's own scale and rotation are not
 * applied; the actor keeps its own.
 */
public class MimicActor extends Actor {
    private static final Vector2 tmpVec2 = new Vector2();

    private Actor actor;
    private boolean inputPassthrough = false;

    public MimicActor() {
    }

    public MimicActor(Actor actor) {
        setActor(actor);
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * Null clears the mimic, which then draws nothing. A non-null actor also gives the mimic the
     * actor's current size, so the mimic's bounds match what it draws.
     */
    public void setActor(Actor actor) {
        this.actor = actor;
        if (actor != null) {
            setSize(actor.getWidth(), actor.getHeight());
        }
    }

    public boolean isInputPassthrough() {
        return inputPassthrough;
    }

    /**
     * When true, hits on the mimic are passed to the mimicked actor, so its listeners react as if
     * it stood where the mimic is. When false (the default) the mimic is hit like a plain actor,
     * within its own bounds and subject to its touchable setting.
     */
    public void setInputPassthrough(boolean inputPassthrough) {
        this.inputPassthrough = inputPassthrough;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Actor actor = this.actor;
        if (actor == null) return;

        float oldX = actor.x;
        float oldY = actor.y;
        Group oldParent = actor.parent;
        // Only a transform group reads its parent while drawing (computeTransform walks up to the
        // nearest transform ancestor). Other actors keep their parent, so layout code such as
        // fillParent in validate() still sees the real one.
        boolean swapParent = actor instanceof Group && ((Group) actor).isTransform();

        actor.x = getX();
        actor.y = getY();
        if (swapParent) actor.parent = getParent();
        try {
            actor.draw(batch, parentAlpha * getColor().a);
        } finally {
            actor.x = oldX;
            actor.y = oldY;
            if (swapParent) actor.parent = oldParent;
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (!inputPassthrough || actor == null) {
            return super.hit(x, y, touchable);
        }
        if (touchable && getTouchable() == Touchable.disabled) return null;
        if (!isVisible()) return null;

        Actor actor = this.actor;
        float oldX = actor.x;
        float oldY = actor.y;
        // Converts with the actor placed where it is drawn, so its own scale and rotation around
        // its origin are taken into account.
        actor.x = getX();
        actor.y = getY();
        Vector2 local = actor.parentToLocalCoordinates(tmpVec2.set(x + getX(), y + getY()));
        actor.x = oldX;
        actor.y = oldY;
        return actor.hit(local.x, local.y, touchable);
    }
}
