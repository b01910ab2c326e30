/*
 * Holds the actors of ActorNodes and draws and hit-tests them in the order of its own node list
 * rather than its children array. Actors enter and leave only through addNode and removeNode,
 * which update the list and the children together. Every other Group mutator throws, so the two
 * cannot diverge. sortNodes reorders only the list, and this changes draw order and hit priority
 * without moving the children.
 */
package lv.yarr.defence.screens.game.systems.worldgroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Comparator;

public class WorldGroup extends Group {
    private static final Vector2 tmpVec2 = new Vector2();

    /**
     * Ordered, so the order given by sortNodes is kept; as a SnapshotArray it lets draw iterate a
     * snapshot while the list changes.
     */
    private final SnapshotArray<ActorNode> nodes = new SnapshotArray<ActorNode>(true, 16, ActorNode.class);

    public void addNode(ActorNode node) {
        Actor actor = node.cActor.getActor();
        // An actor already in this group is left alone so it is not listed twice; an actor in
        // another group is detached first, keeping focus.
        if (actor.getParent() != null) {
            if (actor.getParent() == this) {
                return;
            } else {
                actor.getParent().removeActor(actor, false);
            }
        }

        nodes.add(node);
        // Goes to Group's addActor, because this class's override throws.
        super.addActor(actor);
    }

    public boolean removeNode(ActorNode node) {
        Actor actor = node.cActor.getActor();
        // Identity check; a node whose actor isn't a child leaves the node list untouched and
        // returns false.
        if (!getChildren().contains(actor, true)) {
            return false;
        }

        nodes.removeValue(node, true);
        return super.removeActor(actor, true);
    }

    /**
     * The children array keeps its order; only draw and hit follow this sort.
     */
    public void sortNodes(Comparator<ActorNode> comparator) {
        nodes.sort(comparator);
    }

    // *** Mutating operations ***

    @Deprecated @Override
    public void addActor(Actor actor) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public void addActorAt(int index, Actor actor) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public boolean removeActor(Actor actor) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public boolean removeActor(Actor actor, boolean unfocus) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public void clearChildren() {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public void setTransform(boolean transform) {
        throw new UnsupportedOperationException("Transform should always remains enabled for this actor.");
    }

    @Deprecated @Override
    public boolean swapActor(int first, int second) {
        throw new UnsupportedOperationException();
    }

    @Deprecated @Override
    public boolean swapActor(Actor first, Actor second) {
        throw new UnsupportedOperationException();
    }

    // *** Rendering and culling ***

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The transform is applied without checking isTransform, which is why setTransform is
        // blocked.
        applyTransform(batch, computeTransform());
        parentAlpha *= getColor().a;
        // begin hands back a snapshot that stays valid even if nodes are added or removed during
        // drawing; end releases it.
        ActorNode[] nodes = this.nodes.begin();
        Rectangle cullingArea = getCullingArea();
        if (cullingArea != null) {
            // Draw children only if inside culling area.
            float cullLeft = cullingArea.x;
            float cullRight = cullLeft + cullingArea.width;
            float cullBottom = cullingArea.y;
            float cullTop = cullBottom + cullingArea.height;
            for (int i = 0, n = this.nodes.size; i < n; i++) {
                Actor actor = nodes[i].cActor.getActor();
                if (!actor.isVisible()) continue;
                float x = actor.getX(), y = actor.getY();
                // Compares the actor's unscaled, unrotated box with the area: with area x 0 and
                // width 100, an actor at x -5 and width 10 reaches x 5 and is drawn.
                if (x <= cullRight && y <= cullTop && x + actor.getWidth() >= cullLeft && y + actor.getHeight() >= cullBottom) {
                    actor.draw(batch, parentAlpha);
                }
            }
        } else {
            // No culling, draw all children.
            for (int i = 0, n = this.nodes.size; i < n; i++) {
                Actor actor = nodes[i].cActor.getActor();
                if (!actor.isVisible()) continue;
                actor.draw(batch, parentAlpha);
            }
        }
        this.nodes.end();
        resetTransform(batch);
    }

    @Override
    protected void drawDebugBounds(ShapeRenderer shapes) {
        // Draws only the group's own box, not its children's. Queued shapes are flushed first so
        // they keep their width, and the width goes back to 1 afterwards.
        if (!getDebug()) return;
        shapes.flush();

        Gdx.gl.glLineWidth(3f);
        shapes.set(ShapeRenderer.ShapeType.Line);
        shapes.setColor(Color.MAGENTA);
        shapes.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        shapes.flush();
        Gdx.gl.glLineWidth(1f);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() == Touchable.disabled) return null;
        Vector2 tmpVec2 = WorldGroup.tmpVec2;
        ActorNode[] nodes = this.nodes.items;
        // Walks backwards so the node drawn last, which is on top, gets the hit first.
        for (int i = this.nodes.size - 1; i >= 0; i--) {
            Actor actor = nodes[i].cActor.getActor();
            if (!actor.isVisible()) continue;
            // The vector is reset from x and y for each child, because parentToLocalCoordinates
            // overwrites it in place.
            actor.parentToLocalCoordinates(tmpVec2.set(x, y));
            Actor hit = actor.hit(tmpVec2.x, tmpVec2.y, touchable);
            if (hit != null) return hit;
        }
        // With nothing hit, the group returns itself only for non-touchable queries or when it is
        // enabled.
        return touchable && getTouchable() != Touchable.enabled ? null : this;
    }
}
