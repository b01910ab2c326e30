/*
 * Computes each bound entity's global position, rotation and scale into its GlobalSpatialComponent
 * from its own local components and those of its parent entity. Nodes link into a tree when a
 * parent is itself bound, so globals are combined recursively up the chain and processing order
 * does not matter. Links are made when a node is created, when a later-added parent picks up its
 * waiting children, and when the bind component signals a parent change. When a registered parent
 * leaves the engine, its children lose their SpatialBindComponent and so drop out of this system.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;

import lv.yarr.defence.screens.game.common.SpatialMappingUtils;
import lv.yarr.defence.screens.game.components.GlobalSpatialComponent;
import lv.yarr.defence.screens.game.components.ParentChangeData;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;

/** Handles spatial hierarchy and synchronizes global spatial components. */
public class SpatialBindingSystem extends PoolableNodeIteratingSystem<SpatialBindingSystem.Node>
        implements Listener<ParentChangeData> {

    private static final String TAG = "SpatialBindingSystem";

    /**
     * Parents need only local position, rotation and scale; children also need the bind and global
     * spatial components.
     */
    public static final Family parentFamily;
    public static final Family childFamily;
    static {
        parentFamily = Family.all(PositionComponent.class,
                RotationComponent.class, ScaleComponent.class).get();

        childFamily = Family.all(
                PositionComponent.class, RotationComponent.class, ScaleComponent.class,
                SpatialBindComponent.class,
                GlobalSpatialComponent.class)
                .get();
    }

    /**
     * Watches removals in the parent family and remembers which entities serve as parents.
     */
    private final ParentEntityListener parentEntityListener = new ParentEntityListener();

    public SpatialBindingSystem(int priority) {
        super(priority, childFamily, SpatialBindingSystem.Node.class);
        setProcessing(true);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        engine.addEntityListener(parentFamily, parentEntityListener);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.removeEntityListener(parentEntityListener);
    }

    @Override
    protected void initializeNode(Entity entity, SpatialBindingSystem.Node node) {
        node.init(entity);
        // Links this node to its parent's node if that parent is already bound, and records the
        // parent entity for the removal listener.
        registerNodeParent(node, node.cSpatialBind.getParent());
        // Subscribes to parent changes of this entity; nodeDestroying unsubscribes again.
        node.cSpatialBind.parentChanged.add(this);
        // Children added before this entity wait for it; the scan runs only for a known parent.
        if (!parentEntityListener.parents.contains(entity)) return;
        for (Node other : nodes) {
            if (other != node && other.parentNode == null && other.cSpatialBind.getParent() == entity) {
                other.parentNode = node;
                node.childNodes.add(other);
            }
        }
    }

    @Override
    protected void nodeDestroying(Entity entity, Node node) {
        // Clear the child nodes' links to this node.
        for (int i = 0; i < node.childNodes.size; i++) {
            // With parentNode null, each child falls back to its parent entity's cached local
            // components.
            node.childNodes.get(i).parentNode = null;
        }
        // Also removes this node from its own parent's child list, so that the parent no longer
        // holds a destroyed node.
        if (node.parentNode != null) {
            node.parentNode.childNodes.removeValue(node, true);
        }
        // Done before the base call, while cSpatialBind is still set.
        node.cSpatialBind.parentChanged.remove(this);
        super.nodeDestroying(entity, node);
    }

    /**
     * Lets other code refresh one entity's global spatial immediately instead of waiting for the
     * next update.
     */
    public void processNode(Entity entity) {
        processNode(findNode(entity));
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
        // Synchronize global spatial with local position, rotation and scale.
        processNode(node);
    }

    private void processNode(Node node) {
        node.update();
    }

    @Override
    public void receive(Signal<ParentChangeData> signal, ParentChangeData data) {
        // Remove node from the old parent
        Node node = findNode(data.entity);
        // A signal for an entity without a node is logged and ignored.
        if (node == null) {
            Gdx.app.error(TAG, "Invalid state");
            return;
        }

        if (node.parentNode != null) {
            node.parentNode.childNodes.removeValue(node, true);
            node.parentNode = null;
        }

        Entity newParent = data.newParent;

        // Caches the new parent's local components again before relinking, so an unbound parent is
        // still read correctly.
        node.onParentChanged(newParent);
        registerNodeParent(node, newParent);
    }

    private void registerNodeParent(Node node, Entity newParent) {
        // Added even when the parent has no node, so the listener can release these children when
        // that parent leaves.
        parentEntityListener.parents.add(newParent);

        Node newParentNode = findNode(newParent);
        if (newParentNode != null) {
            node.parentNode = newParentNode;
            newParentNode.childNodes.add(node);
        }
    }

    /**
     * One bound entity: caches its own components and its parent's, and links to a parent node and
     * to child nodes.
     */
    public static class Node implements Pool.Poolable {
        PositionComponent cPosition;
        RotationComponent cRotation;
        ScaleComponent cScale;
        GlobalSpatialComponent cSpatial;
        SpatialBindComponent cSpatialBind;

        PositionComponent cParentPosition;
        RotationComponent cParentRotation;
        ScaleComponent cParentScale;

        Entity entity;

        /**
         * Scratch vectors. Each node returns its own, so a parent's result and the child's local
         * value never share a vector.
         */
        private final Vector2 tmpVec2_0 = new Vector2();
        private final Vector2 tmpVec2_1 = new Vector2();

        Node parentNode = null;
        final Array<Node> childNodes = new Array<Node>();

        public void init(Entity entity) {
            this.entity = entity;

            cPosition = PositionComponent.mapper.get(entity);
            cRotation = RotationComponent.mapper.get(entity);
            cScale = ScaleComponent.mapper.get(entity);

            cSpatialBind = SpatialBindComponent.mapper.get(entity);
            cSpatial = GlobalSpatialComponent.mapper.get(entity);

            Entity parent = cSpatialBind.getParent();
            setParentComponents(parent);
        }

        void onParentChanged(Entity newParent) {
            setParentComponents(newParent);
        }

        private void setParentComponents(Entity parent) {
            cParentPosition = PositionComponent.mapper.get(parent);
            cParentRotation = RotationComponent.mapper.get(parent);
            cParentScale = ScaleComponent.mapper.get(parent);
        }

        public void update() {
            // Each of the three channels is either derived from the parent chain or copied from
            // the entity's own local component.
            if (cSpatialBind.bindPosition()) {
                Vector2 pos = getGlobalPosition();
                cSpatial.setPosition(pos.x, pos.y);
            } else {
                SpatialMappingUtils.mapPosition(cSpatial, cPosition);
            }

            if (cSpatialBind.bindRotation()) {
                float rotation = getGlobalRotation();
                cSpatial.setRotation(rotation);
            } else {
                SpatialMappingUtils.mapRotation(cSpatial, cRotation);
            }

            if (cSpatialBind.bindScale()) {
                Vector2 scale = getGlobalScale();
                cSpatial.setScale(scale.x, scale.y);
            } else {
                SpatialMappingUtils.mapScale(cSpatial, cScale);
            }
        }

        @Override
        public void reset() {
            entity = null;

            cPosition = null;
            cRotation = null;
            cScale = null;

            cSpatialBind = null;
            cParentPosition = null;
            cParentRotation = null;
            cParentScale = null;

            parentNode = null;
            childNodes.clear();
        }

        private Vector2 getGlobalPosition() {
            Vector2 localPos = cPosition.get(tmpVec2_0);
            if (parentNode != null) {
                // Recurses up the node chain. For example, local (2, 0) under a node at local (10,
                // 5), whose unbound parent sits at (100, 0), gives (112, 5).
                return localPos.add(parentNode.getGlobalPosition());
            } else {
                // At the top of the chain the parent entity has no node, so its local position is
                // taken as its global position.
                return localPos.add(cParentPosition.get(tmpVec2_1));
            }
        }

        private float getGlobalRotation() {
            float localRotation = cRotation.getRotation();
            if (parentNode != null) {
                // Rotations add up the chain; for example, 30 under a parent at 45 gives 75.
                return localRotation + parentNode.getGlobalRotation();
            } else {
                return localRotation + cParentRotation.getRotation();
            }
        }

        private Vector2 getGlobalScale() {
            Vector2 localScale = cScale.get(tmpVec2_0);
            if (parentNode != null) {
                // Scales multiply per axis; for example, (2, 2) under a parent scaled (0.5, 1)
                // gives (1, 2).
                return localScale.scl(parentNode.getGlobalScale());
            } else {
                return localScale.scl(cParentScale.get(tmpVec2_1));
            }
        }

    }

    private class ParentEntityListener implements EntityListener {
        /**
         * Entities that have been registered as some node's parent, including entities that are
         * not bound themselves.
         */
        final ObjectSet<Entity> parents = new ObjectSet<>();

        @Override
        public void entityAdded(Entity entity) {}

        @Override
        public void entityRemoved(Entity entity) {
            // Only registered parents trigger the scan, and the remove call also forgets them.
            if (parents.remove(entity)) {
                // Regarded entity was a parent, releasing orphaned children
                for (Node node : nodes) {
                    if (node.cSpatialBind.getParent() == entity) {
                        // Removing the bind component takes the child out of childFamily, so this
                        // system stops updating it.
                        node.entity.remove(SpatialBindComponent.class);
                    }
                }
            }
        }
    }
}
