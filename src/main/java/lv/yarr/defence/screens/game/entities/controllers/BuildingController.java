package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.events.BuildingMovedEvent;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.entities.components.BaseComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.EnemySpawnComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingEntityAddedEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingEntityRemovedEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyAttackedBuildingEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

/**
 * Common services for every building entity:
 * <ul>
 * <li>lookup of the building on a tile or under an area node, for enemy path finding and
 * tutorials;</li>
 * <li>BuildingEntityAddedEvent and BuildingEntityRemovedEvent when a building entity enters or
 * leaves the engine;</li>
 * <li>enemy attacks on buildings other than the base: HP goes down by the enemy damage, and a
 * building knocked down to zero is deactivated for a while (EnemyDeactivateBuildingEvent), after
 * which CommonBuildingNode restores its HP;</li>
 * <li>placing the building at its new tile after a move (BuildingMovedEvent).</li>
 * </ul>
 * The base's own HP is handled by BaseController.
 */
public class BuildingController extends EntitySystem implements EventHandler {
    private static final Family family = Family.all(BuildingComponent.class).get();

    /**
     * Runs before the building controllers, whose nodes read the entity position when told about
     * the move.
     */
    private static final int BUILDING_MOVED_PRIORITY = 100;

    private final GameContext ctx;
    private final BuildingListener buildingListener = new BuildingListener();

    private GameMapController mapController;
    private TileLayerRenderSystem tileLayerRenderSystem;

    public BuildingController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        mapController = engine.getSystem(GameMapController.class);
        tileLayerRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        engine.addEntityListener(family, buildingListener);

        ctx.getEvents().addHandler(this, EnemyAttackedBuildingEvent.class);
        // Moves come from the app-wide bus.
        App.inst().getEvents().addHandler(this, BUILDING_MOVED_PRIORITY, BuildingMovedEvent.class);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.removeEntityListener(buildingListener);
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        mapController = null;
        tileLayerRenderSystem = null;
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof EnemyAttackedBuildingEvent) {
            EnemyAttackedBuildingEvent event = (EnemyAttackedBuildingEvent) eventInfo;
            onBuildingAttacked(event.getEnemy(), event.getBuilding(), event.getDamage());
        } else if (eventInfo instanceof BuildingMovedEvent) {
            BuildingMovedEvent event = (BuildingMovedEvent) eventInfo;
            onBuildingMoved(event.getEntity());
        }
    }

    /**
     * The entity registered on the tile, or null. It is GameMapController's lookup, so a tile under
     * a building preview gives the preview placeholder, which has no BuildingComponent.
     */
    public Entity findBuilding(int x, int y) {
        return getMapController().findBuilding(x, y);
    }

    /**
     * Like {@link #findBuilding(int, int)}, but with ignorePreviews set only real building entities
     * are returned: the building whose footprint covers the tile, even while a preview is shown
     * over it.
     */
    public Entity findBuilding(int x, int y, boolean ignorePreviews) {
        if (!ignorePreviews) {
            return findBuilding(x, y);
        }

        Entity entity = findBuilding(x, y);
        if (entity != null && BuildingComponent.mapper.has(entity)) {
            return entity;
        }
        return findBuildingCovering(x, y);
    }

    /**
     * Building under an area node: the area's points are offsets from the node tile (x, y). An
     * active building is preferred to a deactivated one, since only active ones block paths.
     * Previews are skipped. Null when the area holds no building.
     */
    public Entity findBuilding(int x, int y, GridArea area) {
        Entity fallback = null;
        Array<GridPoint2> points = area.getPoints();
        for (int i = 0; i < points.size; i++) {
            GridPoint2 p = points.get(i);
            Entity entity = findBuilding(x + p.x, y + p.y, true);
            if (entity == null) continue;

            BuildingComponent cBuilding = BuildingComponent.get(entity);
            if (cBuilding == null) continue;

            if (!cBuilding.isDeactivated() && !cBuilding.isObstacle()) {
                return entity;
            }
            if (fallback == null) {
                fallback = entity;
            }
        }
        return fallback;
    }

    /**
     * World position of a building of the given type whose anchor tile is (tileX, tileY): the
     * bottom centre of its footprint, where the producers place buildings. Returns a new vector.
     */
    public Vector2 getTargetBuildingPosition(int tileX, int tileY, BuildingType buildingType) {
        GridArea area = GridArea.resolve(buildingType);
        Vector2 pos = getTileLayerRenderSystem().getTileWorldPos(tileX + area.width() / 2f, tileY, Align.bottomLeft);
        return new Vector2(pos);
    }

    private void onBuildingAttacked(Entity enemy, Entity building, float damage) {
        // The base is BaseController's. Obstacles and enemy portals are never attacked by enemies.
        if (building == null || BaseComponent.mapper.has(building) || EnemySpawnComponent.mapper.has(building)) return;

        BuildingComponent cBuilding = BuildingComponent.get(building);
        if (cBuilding == null || cBuilding.isObstacle() || cBuilding.isDeactivated()) return;

        float prevHp = cBuilding.getHp();
        if (prevHp <= 0 || damage <= 0) return;

        float hp = Math.max(0f, prevHp - damage);
        cBuilding.setHp(hp);

        if (hp <= 0) {
            // Knocked down: the building drops out until its deactivation timer ends. The
            // building's controller starts the timer and GameMapController frees its tiles.
            BuildingType buildingType = cBuilding.getBuildingType();
            GameAnalyst.logBuildingDestroyed(buildingType);
            float duration = buildingType == BuildingType.HARVESTER ?
                    Const.Enemy.HARVESTER_DEACTIVATION_TIME : Const.Enemy.CANNON_DEACTIVATION_TIME;
            EnemyDeactivateBuildingEvent.dispatch(ctx.getEvents(), enemy, building, duration);
        }
    }

    private void onBuildingMoved(Entity building) {
        if (building == null) return;
        BuildingComponent cBuilding = BuildingComponent.get(building);
        PositionComponent cPos = PositionComponent.get(building);
        if (cBuilding == null || cPos == null) return;

        Vector2 pos = getTargetBuildingPosition(cBuilding.getTileX(), cBuilding.getTileY(), cBuilding.getBuildingType());
        cPos.set(pos.x, pos.y);
    }

    private Entity findBuildingCovering(int x, int y) {
        ImmutableArray<Entity> buildings = getEngine().getEntitiesFor(family);
        for (int i = 0; i < buildings.size(); i++) {
            Entity entity = buildings.get(i);
            BuildingComponent cBuilding = BuildingComponent.get(entity);
            int originX = cBuilding.getTileX();
            int originY = cBuilding.getTileY();
            Array<GridPoint2> points = GridArea.resolve(cBuilding.getBuildingType()).getPoints();
            for (int j = 0; j < points.size; j++) {
                GridPoint2 p = points.get(j);
                if (originX + p.x == x && originY + p.y == y) {
                    return entity;
                }
            }
        }
        return null;
    }

    private GameMapController getMapController() {
        if (mapController == null) {
            mapController = getEngine().getSystem(GameMapController.class);
        }
        return mapController;
    }

    private TileLayerRenderSystem getTileLayerRenderSystem() {
        if (tileLayerRenderSystem == null) {
            tileLayerRenderSystem = getEngine().getSystem(TileLayerRenderSystem.class);
        }
        return tileLayerRenderSystem;
    }

    private class BuildingListener implements EntityListener {
        @Override
        public void entityAdded(Entity entity) {
            BuildingEntityAddedEvent.dispatch(ctx.getEvents(), entity);
        }

        @Override
        public void entityRemoved(Entity entity) {
            BuildingEntityRemovedEvent.dispatch(ctx.getEvents(), entity);
        }
    }
}
