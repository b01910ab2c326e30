/*
 * Keeps each entity's local position, rotation and scale components in step with its global
 * spatial component by copying the global values onto them through SpatialMappingUtils. Only
 * entities that have all four components are handled. Each one gets a pooled Node that caches the
 * component references once in initializeNode and copies the values right away. After that,
 * processNode copies them again every frame, unless the entity carries a SpatialBindComponent.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;

import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.common.SpatialMappingUtils;
import lv.yarr.defence.screens.game.components.GlobalSpatialComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;

/**
 * System updates {@link GlobalSpatialComponent} values
 * and map them on {@link PositionComponent}, {@link RotationComponent} and {@link ScaleComponent}.
 */
public class SpatialMappingSystem extends PoolableNodeIteratingSystem<SpatialMappingSystem.Node> {
	/**
	 * An entity missing any of these four components is never given a Node, so the mapper lookups
	 * in Node.init always find a component.
	 */
	public static final Family family = Family.all(PositionComponent.class, RotationComponent.class,
			ScaleComponent.class, GlobalSpatialComponent.class)
			.get();

	private SpatialBindingSystem spatialBindingSystem;

	public SpatialMappingSystem(int priority) {
		super(priority, family, SpatialMappingSystem.Node.class);
		setProcessing(true);
	}

	@Override
	protected void initializeNode(Entity entity, Node node) {
		// init must run before update, because update reads the cached references; the immediate
		// update gives even bound entities correct mapped values on their first frame.
		node.init(entity);
		node.update();
	}

	@Override
	protected void processNode(Node node, float deltaTime) {
		// updating mapped spatial values if they haven't been assigned by a "bind" component
		if (!EntityUtils.hasComponent(SpatialBindComponent.mapper, node.entity)) {
			node.update();
		}
	}

	/**
	 * Looks up the binding system from the engine on the first call and caches it, so it needs the
	 * system to be attached to an engine by then.
	 */
	private SpatialBindingSystem getSpatialBindingSystem() {
		if (spatialBindingSystem == null) {
			spatialBindingSystem = getEngine().getSystem(SpatialBindingSystem.class);
		}
		return spatialBindingSystem;
	}
	/**
	 * Caches the entity and its components, so the per-frame copy needs no mapper lookups;
	 * instances are pooled by the base system.
	 */
	public static class Node implements Pool.Poolable {
		Entity entity;
		PositionComponent cPosition;
		RotationComponent cRotation;
		ScaleComponent cScale;
		GlobalSpatialComponent cSpatial;

		public void init(Entity entity) {
			this.entity = entity;
			this.cPosition = PositionComponent.mapper.get(entity);
			this.cRotation = RotationComponent.mapper.get(entity);
			this.cScale = ScaleComponent.mapper.get(entity);
			this.cSpatial = GlobalSpatialComponent.mapper.get(entity);
		}

		/**
		 * Copies position, then rotation, then scale from the global component; it depends on init
		 * having filled every reference.
		 */
		public void update() {
			SpatialMappingUtils.mapPosition(cSpatial, cPosition);
			SpatialMappingUtils.mapRotation(cSpatial, cRotation);
			SpatialMappingUtils.mapScale(cSpatial, cScale);
		}

		@Override
		public void reset() {
			// Clearing the references keeps a pooled Node from holding on to a removed entity or
			// its components.
			entity = null;
			cPosition = null;
			cRotation = null;
			cScale = null;
			cSpatial = null;
		}
	}
}
