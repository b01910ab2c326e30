/*
 * An Ashley system that gives every entity matching actorFamily a pooled ActorNode, initializes it
 * and adds it to a single WorldGroup, and removes it again when the node is destroyed. Actor
 * properties change through the node's signal listeners, so per-node processing does nothing, and
 * each update only sorts the group's draw order. The group is handed to WorldCameraSystem when
 * this system joins the engine.
 */
package lv.yarr.defence.screens.game.systems.worldgroup;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.soldatix.common.CommonUtils;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;

import java.util.Comparator;

import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.GlobalSpatialComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

public class WorldGroupSystem extends PoolableNodeIteratingSystem<ActorNode> {

    /**
     * These are exactly the components ActorNode reads; SpatialBindComponent and InfoComponent are
     * optional.
     */
    public static final Family actorFamily = Family.all(ActorComponent.class, RenderLayerComponent.class,
            PositionComponent.class, SizeComponent.class, ScaleComponent.class, RotationComponent.class,
            GlobalSpatialComponent.class, PositionOriginComponent.class, PivotOriginComponent.class,
            ColorComponent.class, VisibilityComponent.class).get();

    private static final NodeComparator nodeComparator = new NodeComparator();

    private final WorldGroup worldGroup;

    public WorldGroupSystem(int priority) {
        super(priority, actorFamily, ActorNode.class);
        worldGroup = new WorldGroup();
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        // WorldCameraSystem must already be in the engine; Ashley's getSystem yields null
        // otherwise, and this call would throw.
        engine.getSystem(WorldCameraSystem.class).setWorldGroup(worldGroup);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
    }

    @Override
    protected void initializeNode(Entity entity, ActorNode node) {
        // addNode reads node.cActor, so the node must be initialized first.
        node.initialize(getEngine(), entity);
        worldGroup.addNode(node);
    }

    @Override
    protected void nodeDestroying(Entity entity, ActorNode node) {
        // removeNode reads node.cActor, so it runs before the inherited handling.
        worldGroup.removeNode(node);
        super.nodeDestroying(entity, node);
    }

    @Override
    protected void processNode(ActorNode node, float deltaTime) {
    }

    @Override
    public void update(float deltaTime) {
        // Sorts every frame, so changes to layer or position reorder drawing within one update.
        worldGroup.sortNodes(nodeComparator);
    }


    /**
     * This only detaches the actor from the group; nothing here releases the node.
     */
    public void removeEntity(Entity entity) {
        worldGroup.removeNode(findNode(entity));
    }

    public WorldGroup getWorldGroup() {
        return worldGroup;
    }

    /**
     * Sorts by render layer, then by Y, then by X, then by hash code. Y and hash code are compared
     * with swapped arguments, so they run opposite to layer and X. Two nodes with equal hash codes
     * and equal other keys compare as 0.
     */
    private static class NodeComparator implements Comparator<ActorNode> {
        @Override
        public int compare(ActorNode o1, ActorNode o2) {
            int result;
            result = CommonUtils.compare(o1.cRenderLayer.getLayer(), o2.cRenderLayer.getLayer());
            if (result != 0) return result;

            result = CommonUtils.compare(o2.cSpatial.getY(), o1.cSpatial.getY());
            if (result != 0) return result;

            result = CommonUtils.compare(o1.cSpatial.getX(), o2.cSpatial.getX());
            if (result != 0) return result;

            return CommonUtils.compare(o2.hashCode(), o1.hashCode());
        }
    }
}
