/*
 * Drives each enemy entity in the Ashley engine. Every enemy gets a pooled Node holding its
 * components, path, behavior tree, animation controller and HP bar, and the system steps those
 * nodes each frame with the mission speed multiplier applied. Events arrive through handle, which
 * applies hits and area damage, flags paths for validation or rebuilding when the map graph or
 * buildings change, and removes enemies on request. Path work goes through resolvePathFinder and
 * resolveTargetResolver into findPathToPoint, which redirects toward a blocking building when
 * every candidate path is blocked, and then into updatePathToPoint, which turns the grid path into
 * the LinePath that movement follows. The path finders and sibling systems are only set once
 * StartGameSessionEvent runs init.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.btree.BehaviorTree;
import com.badlogic.gdx.ai.btree.Task;
import com.badlogic.gdx.ai.btree.branch.Selector;
import com.badlogic.gdx.ai.btree.branch.Sequence;
import com.badlogic.gdx.ai.btree.leaf.Failure;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;
import com.soldatix.common.scene2d.LightImage;

import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.controllers.StructureBuildingController;
import lv.yarr.defence.screens.game.controllers.enemyroute.EnemyRouteController;
import lv.yarr.defence.screens.game.data.DamageType;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.EnemyVisualType;
import lv.yarr.defence.screens.game.entities.actors.GameProgressBar;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyAreaType;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyTacticType;
import lv.yarr.defence.screens.game.entities.controllers.BaseController;
import lv.yarr.defence.screens.game.entities.controllers.EnemySpawnController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.animation.BaseEnemySpriteAnimationController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.animation.EnemyAnimationController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.animation.FlyingEnemySpriteAnimationController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.AttackBuildingAction;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.AttackBuildingActionDecorator;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.DeactivateCannonAction;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.DeactivateCannonActionDecorator;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.MoveEnemyAction;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.MoveEnemyActionDecorator;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.StealAction;
import lv.yarr.defence.screens.game.entities.controllers.enemy.behavior.StealActionDecorator;
import lv.yarr.defence.screens.game.entities.events.AreaDamageEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingEntityRemovedEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyAttackedBuildingEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeathEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyKilledEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyPathChangedEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyStealCoinsEvent;
import lv.yarr.defence.screens.game.entities.events.GeneralBuildingDeactivatedEvent;
import lv.yarr.defence.screens.game.entities.events.HarvesterDeactivatedEvent;
import lv.yarr.defence.screens.game.entities.events.HitEnemyEvent;
import lv.yarr.defence.screens.game.entities.events.LastEnemyDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnCoinsEvent;
import lv.yarr.defence.screens.game.entities.producers.EnemyProducer;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;
import lv.yarr.defence.screens.game.events.GameMapGraphUpdatedEvent;
import lv.yarr.defence.screens.game.events.GameRouteMapGraphUpdatedEvent;
import lv.yarr.defence.screens.game.events.RemoveRemainingEnemiesEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.utils.Tweens;

/**
 * Iterating system over every entity that has an EnemyComponent; it is also the event handler for
 * the event types registered in addedToEngine.
 */
public class EnemyController extends PoolableNodeIteratingSystem<EnemyController.Node> implements EventHandler<EntityEventParams> {
    private static final String TAG = "EnemyController";

    private static final Family family = Family.all(EnemyComponent.class).get();

    public final GameContext ctx;

    private SimpleEnemyPathFinder simplePathFinder;
    private SimpleEnemyPathFinder simpleRoutePathFinder;
    private SimpleEnemyPathFinder simpleFlyingPathFinder;
    private AreaEnemyPathFinder areaPathFinder;

    private GameMapController gameMapController;
    public TileLayerRenderSystem tileLayerRenderSystem;
    private EntityActionSystem entityActionSystem;
    private EnemyRouteController routeController;

    private Entity targetBase;
    /**
     * Scratch list that updatePathToPoint clears and refills on every call before passing it to
     * the new LinePath.
     */
    private final Array<Vector2> tmpWaypoints = new Array<Vector2>();
    private final Vector2 tmpVec = new Vector2();

    /**
     * Scratch candidate grid points: updatePath and validatePath refill it per target, and
     * findPathToPoint may clear and refill it again when it redirects to a blocker.
     */
    private Array<GridPoint2> tmpPoints = new Array<GridPoint2>();
    private GridPoint2 tmpTargetGridPoint = new GridPoint2();

    private EnemyHarvesterTargetResolver harvesterTargetResolver;
    private EnemyCannonTargetResolver cannonTargetResolver;
    private EnemyTargetResolver.EmptyTargetResolver emptyTargetResolver;

    /**
     * Scratch list of candidate targets rebuilt by each updatePath call.
     */
    private Array<Entity> tmpEntities = new Array<>();

    /**
     * World distance under which a waypoint counts as the enemy's current spot; init sets it to
     * 0.51 of a tile, so with a tile size of 1 it is 0.51.
     */
    private float nodePositionTolerance;

    /**
     * Holds the path to the base shared by COMMON enemies and the visual route; built here,
     * initialized in init and reset when the system leaves the engine.
     */
    private final EnemyBasePathManager basePathManager;

    public EnemyController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
        this.basePathManager = new EnemyBasePathManager(this, ctx);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Handlers are removed again in removedFromEngine, so events only reach this system while
        // it is in an engine.
        ctx.getEvents().addHandler(this,
                StartGameSessionEvent.class,
                GameMapGraphUpdatedEvent.class,
                GameRouteMapGraphUpdatedEvent.class,
                HitEnemyEvent.class,
                BuildingEntityRemovedEvent.class,
                HarvesterDeactivatedEvent.class,
                GeneralBuildingDeactivatedEvent.class,
                RemoveRemainingEnemiesEvent.class,
                AreaDamageEvent.class
        );
    }

    @Override
    public void handle(EventInfo info, EntityEventParams params) {
        if (info instanceof HitEnemyEvent) {
            HitEnemyEvent e = ((HitEnemyEvent) info);
            // Hits on entities that no longer match the enemy family are ignored.
            if (family.matches(e.getEnemy())) {
                onEnemyHit(((HitEnemyEvent) info));
            }
        } else if (info instanceof AreaDamageEvent) {
            AreaDamageEvent e = ((AreaDamageEvent) info);
            // Area damage is applied without the hit flash, because animate is passed as false.
            onAreaDamage(e.getX(), e.getY(), e.getRadius(),
                    e.getDamage(), e.getFreezeDuration(), e.getFreezeRate(),
                    false, e.getDamageType());
        } else if (info instanceof GameMapGraphUpdatedEvent) {
            // A changed map graph may block any current path, so every node is flagged for
            // validation on its next behavior step.
            for (Node node : nodes) {
                node.validatePath = true;
            }
            if (basePathManager.hasNode()) {
                basePathManager.setValidatePath(true);
            }
        } else if (info instanceof GameRouteMapGraphUpdatedEvent) {
            // A route graph change only concerns the shared base path, not individual nodes.
            if (basePathManager.hasNode()) {
                basePathManager.setValidatePath(true);
            }
        } else if (info instanceof BuildingEntityRemovedEvent) {
            Entity building = ((BuildingEntityRemovedEvent) info).getBuilding();
            // Only nodes aimed at the removed building drop their target; the shared base path is
            // rebuilt when that building was its target and merely validated otherwise.
            for (Node node : nodes) {
                if (node.targetBuilding == building) {
                    node.resetTargetAndRebuildPath();
                }
            }
            if (basePathManager.getTargetForEnemyRoute() == building) {
                basePathManager.setRebuildPath(true);
            } else {
                basePathManager.setValidatePath(true);
            }
        } else if (info instanceof HarvesterDeactivatedEvent) {
            Entity harvester = ((HarvesterDeactivatedEvent) info).getHarvester();
            for (Node node : nodes) {
                if (node.targetBuilding == harvester) {
                    node.resetTargetAndRebuildPath();
                }
            }
        } else if (info instanceof GeneralBuildingDeactivatedEvent) {
            ((GeneralBuildingDeactivatedEvent) info).getBuilding();
            // Every node resets its target and rebuilds, whichever building was deactivated.
            for (Node node : nodes) {
                node.resetTargetAndRebuildPath();
            }
        } else if (info instanceof RemoveRemainingEnemiesEvent) {
            RemoveRemainingEnemiesEvent e = (RemoveRemainingEnemiesEvent) info;
            // Walks backwards so that, if a removal drops a node from nodes, the indices still to
            // be visited stay valid.
            for (int i = nodes.size - 1; i >= 0; i--) {
                Node node = nodes.get(i);
                if (e.withDeathEffect()) {
                    node.onDeath(true);
                } else {
                    ctx.getEngine().removeEntity(node.entity);
                }
            }
        } else if (info instanceof StartGameSessionEvent) {
            // Session start is what creates the path finders and looks up the other systems.
            init();
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        ctx.getEvents().removeHandler(this);
        // Clears the shared base path so a later session starts from a fresh init.
        basePathManager.reset();
    }

    public Array<Node> getNodes() {
        return nodes;
    }

    @Override
    protected void initializeNode(Entity entity, Node node) {
        node.init(this, entity);
    }

    @Override
    protected void nodeDestroying(Entity entity, Node node) {
        EnemyDestroyedEvent.dispatch(ctx.getEvents());
        // The node is still in nodes here, so a size of one means the enemy being destroyed is the
        // last one.
        if (nodes.size == 1) {
            LastEnemyDestroyedEvent.dispatch(ctx.getEvents());
        }

        super.nodeDestroying(entity, node);
    }

    @Override
    public void update(float deltaTime) {
        // The shared base path is refreshed before the nodes step, so COMMON enemies see its
        // latest state this frame.
        basePathManager.update();
        // Every node update, including freeze countdowns and behavior steps, runs on mission time;
        // a multiplier of 2 doubles the delta.
        super.update(deltaTime * ctx.getSessionData().getMissionDeltaMultiplier());
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
        node.update(deltaTime);
    }

    private void init() {
        // Four finders: ground graph, flying graph, 2x2 area and route graph; only the first three
        // are initialized with the base as their default target.
        simplePathFinder = new SimpleEnemyPathFinder(ctx);
        simpleFlyingPathFinder = new SimpleEnemyPathFinder(ctx);
        simpleFlyingPathFinder.setGraphType(GameMapController.GraphType.Flying);
        areaPathFinder = new AreaEnemyPathFinder(ctx);
        simpleRoutePathFinder = new SimpleEnemyPathFinder(ctx).setGraphType(GameMapController.GraphType.Route);

        targetBase = ctx.getSystem(BaseController.class).getBase();

        simplePathFinder.init(targetBase);
        simpleFlyingPathFinder.init(targetBase);
        areaPathFinder.init(targetBase);

        gameMapController = getEngine().getSystem(GameMapController.class);
        tileLayerRenderSystem = getEngine().getSystem(TileLayerRenderSystem.class);
        entityActionSystem = getEngine().getSystem(EntityActionSystem.class);

        harvesterTargetResolver = new EnemyHarvesterTargetResolver(ctx);
        cannonTargetResolver = new EnemyCannonTargetResolver(ctx);
        emptyTargetResolver = new EnemyTargetResolver.EmptyTargetResolver(ctx);

        // Example: a tile size of 2 gives a tolerance of 1.02 world units, just over half a tile.
        nodePositionTolerance = tileLayerRenderSystem.getTileSize() * 0.51f;

        routeController = ctx.getSystem(EnemyRouteController.class);
        basePathManager.init();

        // Runs after basePathManager.init, because it reads the visual route that the manager
        // provides.
        refreshRoute();
    }

    void refreshRoute() {
        GraphPath<MapNode> enemyRoutePath = basePathManager.getPathForVisualRoute();
        // An empty route is logged and the previous route on the route controller stays in place.
        if (enemyRoutePath.getCount() == 0) {
            Gdx.app.error(TAG, "Invalide route");
            return;
        }
        Array<MapNode> path = new Array<>();
        for (MapNode node : enemyRoutePath) {
            path.add(node);
        }
        routeController.setEnemyRoute(path);
    }

    void setRouteVisible(boolean visible) {
        routeController.setVisible(visible);
    }

    private void setBasePath(Node node) {
        // COMMON enemies reuse the precomputed shared path and target; other tactics only flag a
        // rebuild that their behavior handles later.
        if (node.getEnemyComponent().getTacticType() == EnemyTacticType.COMMON) {
            updatePathToPoint(node, basePathManager.getPathForEnemyRoute(), basePathManager.getTargetForEnemyRoute());
        } else {
            node.rebuildPath = true;
        }
    }

    private void onEnemyHit(HitEnemyEvent event) {
        onEnemyHit(event.getEnemy(),
                event.getDamage(), event.getFreezeDuration(), event.getFreezeRate(),
                event.isAnimate(), event.getDamageType());
    }

    private void onEnemyHit(Entity entity, float damage, float freezeDuration, float freezeRate, boolean animate, DamageType damageType) {
        // When no node exists for the entity the overload below receives null and logs instead of
        // applying damage.
        onEnemyHit(findNode(entity), damage, freezeDuration, freezeRate, animate, damageType);
    }

    private void onEnemyHit(Node node, float damage, float freezeDuration, float freezeRate, boolean animate, DamageType damageType) {
        if (node == null) {
            Gdx.app.log(TAG, "Seems like an enemy already died");
            return;
        }

        EnemyComponent cEnemy = node.cEnemy;

        // Resistance scales the damage down: 10 damage against a resistance of 0.3 removes 10 - 3
        // = 7 HP.
        node.damageInternal(damage - (cEnemy.getDamageResistance().getResistance(damageType) * damage));
        // A killing blow skips freezing and the hit flash; a non-lethal hit may freeze and then
        // shows the HP bar and flash.
        if (cEnemy.getHp() <= 0) {
            onKilled(node);
        } else {
            if (freezeDuration > 0) {
                node.freeze(freezeRate, freezeDuration);
            }
            node.onHit(animate);
        }
    }

    private void onAreaDamage(float x, float y, float radius,
                              float damage,
                              float freezeDuration, float freezeRate,
                              boolean animate, DamageType damageType) {
        // Iterates backwards because a killing hit can remove the node from nodes.
        for (int i = nodes.size - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            // Untargetable enemies are skipped entirely by area damage.
            if (!node.cEnemy.isNotTargetable()) {
                // Circle overlap on squared distances: radius 2 plus collision radius 0.5 gives
                // 2.5, so an enemy is hit when dst2 is at most 6.25.
                float dst2 = node.getPos().get(tmpVec).sub(x, y).len2();
                float radSum = node.cEnemy.getCollisionRadius() + radius;
                if (dst2 <= radSum * radSum) {
                    onEnemyHit(node, damage, freezeDuration, freezeRate, animate, damageType);
                }
            }
        }
    }

    private void onKilled(Node node) {
        // A kill drops coins with 5% probability.
        if (MathUtils.randomBoolean(0.05f)) {
            SpawnCoinsEvent.dispatch(ctx.getEvents(), node.cPos.getX(), node.cPos.getY(), GameMath.getEnemyMoneyDrop(ctx), false);
        }
        ctx.getSounds().playExplEnemy();

        // Passing false plays the death animation; the entity is removed only once
        // onDeathAnimFinished calls onDeath(true).
        node.onDeath(false);

        EnemyKilledEvent.dispatch(ctx.getEvents());
    }

    public boolean validatePath(Node node) {
        // Regular validation keeps the current target and only repaths when something blocks the
        // rest of the path.
        return validatePath(resolvePathFinder(node), node, false);
    }

    public boolean validateBasePath(Node node) {
        // Base validation passes true, which in validatePath always drops the target and flags a
        // full rebuild.
        return validatePath(resolvePathFinder(node), node, true);
    }

    public void updateRoutePath(Node node) {
        // Uses the route graph finder regardless of the node's tactic or area type.
        updatePath(simpleRoutePathFinder, node);
    }

    public void updatePath(Node node) {
        updatePath(resolvePathFinder(node), node);
    }

    private EnemyTargetResolver resolveTargetResolver(Node node) {
        // Tactics that only head for the base have no extra targets; harvester stealers and cannon
        // disablers get their own resolvers.
        switch (node.cEnemy.getTacticType()) {
            case FLY_STRAIGHT: return emptyTargetResolver;
            case COMMON: return emptyTargetResolver;
            case STEAL_HARVESTER: return harvesterTargetResolver;
            case DISABLE_CANNON: return cannonTargetResolver;
            default: throw new IllegalStateException("Unknown enemy tactic type: " + node.cEnemy.getTacticType());
        }
    }

    private EnemyPathFinder resolvePathFinder(Node node) {
        // Flying enemies ignore area type and always use the flying graph.
        if (node.cEnemy.getTacticType() == EnemyTacticType.FLY_STRAIGHT) {
            return simpleFlyingPathFinder;
        } else {
            switch (node.cEnemy.getAreaType()) {
                case SIMPLE: return simplePathFinder;
                case SQUARE2x2: return areaPathFinder;
                default: throw new IllegalStateException("Unknown enemy area type: " + node.cEnemy.getAreaType());
            }
        }
    }

    /**
     * Returns true only when the remaining path is still clear; every other outcome returns false
     * after either resetting the target or installing a new path.
     */
    private boolean validatePath(EnemyPathFinder pathFinder, Node node, boolean onlyFindOneTarget) {
        if (node.targetBuilding == null) {
            Gdx.app.error(TAG, "Can't validate path, no target building");
            node.resetTargetAndRebuildPath();
            return false;
        }
        // With onlyFindOneTarget set, no checking is done: the target is dropped and a rebuild is
        // flagged.
        if (onlyFindOneTarget) {
            node.resetTargetAndRebuildPath();
            return false;
        }

        // Only the part of the path from the enemy's current segment onward is checked, so
        // buildings behind it do not count.
        int segmentIndex = node.pathParam.getSegmentIndex();
        MapNode blocker = getBlockerOnPath(node.targetPath, segmentIndex);
        if (blocker == null) {
            return true;
        }

        // The end node of the current path, kept so the new path prefers the same approach point.
        MapNode targetMapNode = node.targetPath.get(node.targetPath.getCount() - 1);

        tmpPoints.clear();
        BuildingComponent cBuilding = BuildingComponent.get(node.targetBuilding);
        if (cBuilding == null) {
            Gdx.app.debug(TAG, "Invalid target building entity");
            node.resetTargetAndRebuildPath();
            return false;
        }
        // Candidate end points come from the finder for the same building, then the previous end
        // point is moved to the front.
        pathFinder.fillPoints(tmpPoints, cBuilding);

        prioritizePoint(tmpPoints, tmpTargetGridPoint.set(targetMapNode.x, targetMapNode.y));

        // A null result means no candidate point is reachable; the old path is left as it is.
        PathResult pathResult = findPathToPoint(pathFinder, node, node.targetBuilding, tmpPoints);
        if (pathResult == null) {
            return false;
        }

        // When the search redirected to a blocking building the node gives up its target and
        // rebuilds from scratch next time.
        if (pathResult.target != node.targetBuilding) {
            node.resetTargetAndRebuildPath();
            return false;
        }

        updatePathToPoint(node, pathResult.path, pathResult.target);

        return false;
    }

    private void updatePath(EnemyPathFinder pathFinder, Node node) {
        // Cleared first, so the flag reflects only this search.
        node.hasNoPath = false;

        tmpEntities.clear();
        Array<Entity> targets = tmpEntities;
        targets.addAll(resolveTargetResolver(node).findTargets(node));
        // The base is always a candidate except for harvester stealers that found at least one
        // harvester; with no harvester they fall back to the base.
        if (node.cEnemy.getTacticType() != EnemyTacticType.STEAL_HARVESTER || targets.size == 0) {
            targets.add(targetBase);
        }

        PathResult result = null;
        PathResult directResult = null;

        // Each target gets its own candidate points and search; targets with no reachable point
        // are skipped.
        for (Entity target : targets) {
            tmpPoints.clear();
            pathFinder.fillPoints(tmpPoints, BuildingComponent.get(target));
            PathResult tresult = findPathToPoint(pathFinder, node, target, tmpPoints);
            if (tresult == null) {
                continue;
            }
            if (result == null) {
                result = tresult;
            } else {
                // Best overall result prefers fewer redirections, then a shorter path: counts 0
                // with 12 nodes beats 1 with 5 nodes, and 0 with 8 beats 0 with 12.
                if (result.targetChangedCount > tresult.targetChangedCount
                        || result.targetChangedCount == tresult.targetChangedCount
                        && result.path.getCount() > tresult.path.getCount()) {
                    result = tresult;
                }
            }

            // A result is direct when its target was not replaced by a blocker; the shortest
            // direct result is tracked separately.
            if (tresult.target == target) {
                if (directResult == null) {
                    directResult = tresult;
                } else {
                    if (directResult.path.getCount() > tresult.path.getCount()) {
                        directResult = tresult;
                    }
                }
            }
        }

        // No target reachable at all: the node keeps its old path and is marked as having none.
        if (result == null) {
            node.hasNoPath = true;
            return;
        }
        // A reachable target without redirection always wins over any redirected result, whatever
        // their lengths.
        if (directResult != null) {
            result = directResult;
        }

        updatePathToPoint(node, result.path, result.target);
    }

    private void prioritizePoint(Array<GridPoint2> points, GridPoint2 firstPoint) {
        // Removal compares by value, so an equal point anywhere in the list moves to the front;
        // when absent it is simply inserted. Being first matters because findPathToPoint keeps the
        // earlier path on a length tie.
        points.removeValue(firstPoint, false);
        points.insert(0, firstPoint);
    }

    void updatePathToPoint(Node node, GraphPath<MapNode> outPath, Entity targetBuilding) {
        // The target is stored even when the path is rejected below.
        node.targetBuilding = targetBuilding;
        if (outPath.getCount() < 1) {
            Gdx.app.error(TAG, "Invalid path");
            node.hasNoPath = true;
            return;
        }

        node.targetPath.clear();

        tmpWaypoints.clear();
        Array<Vector2> waypoints = tmpWaypoints;
        for (MapNode smallNode : outPath) {
            node.targetPath.add(smallNode);
            // Each grid node becomes its tile's center in world space, shifted for 2x2 enemies.
            Vector2 waypoint = new Vector2(tileLayerRenderSystem.getTileWorldPos(smallNode.x, smallNode.y, Align.center));
            applyPosOffset(waypoint, node.cEnemy.getAreaType(), tileLayerRenderSystem.getTileSize());
            waypoints.add(waypoint);
        }

        Vector2 nodePos = new Vector2(node.cPos.getX(), node.cPos.getY());
        // Looks for an exact equal of the enemy position among the waypoints, which happens when
        // the enemy stands on a tile center.
        int closestWaypointIdx = waypoints.indexOf(nodePos, false);
        if (closestWaypointIdx < 0) {
            // While spawning is active, the start of the path is trimmed to where the enemy
            // actually is.
            if (ctx.getSystem(EnemySpawnController.class).isSpawnActive()) {
                closestWaypointIdx = 0;
                float minDst = waypoints.get(closestWaypointIdx).dst(nodePos);
                // Only the first six waypoints, or fewer on a short path, are searched for the
                // closest one.
                int searchingIndexRange = Math.min(6, waypoints.size);
                for (int i = 1; i < searchingIndexRange; i++) {
                    float dst = waypoints.get(i).dst(nodePos);
                    if (dst < minDst) {
                        minDst = dst;
                        closestWaypointIdx = i;
                    }
                }

                // Example with tolerance 0.51: distances 3.0, 1.2, 0.3 make index 2 closest and
                // within tolerance, so waypoints 0 and 1 are dropped; if index 0 were closest but
                // 1.0 away, the enemy position would be put in front instead.
                if (closestWaypointIdx == 0) {
                    if (minDst >= nodePositionTolerance) {
                        waypoints.insert(0, nodePos);
                    }
                } else if (minDst < nodePositionTolerance) {
                    waypoints.removeRange(0, closestWaypointIdx - 1);
                } else {
                    // Closest waypoint out of tolerance: the one before it is kept as the new
                    // start, so a closest index of 3 drops waypoints 0 and 1.
                    if (closestWaypointIdx > 1) {
                        waypoints.removeRange(0, closestWaypointIdx - 2);
                    }
                }
            }

            // The first waypoint is then replaced by the exact enemy position, or the position is
            // prepended to a one-point list, so the path begins where the enemy is.
            if (waypoints.size > 1) {
                waypoints.set(0, nodePos);
            } else {
                waypoints.insert(0, nodePos);
            }
        } else if (closestWaypointIdx > 0) {
            // The enemy stands on waypoint k, so waypoints 0 through k-1 are removed and the path
            // starts at its position.
            waypoints.removeRange(0, closestWaypointIdx - 1);
        }

        // LinePath needs at least two points; a single waypoint gets the enemy position appended.
        if (waypoints.size < 2) {
            waypoints.add(nodePos);
        }

        // The path is open, not looped, and the new param restarts following from the first
        // segment.
        node.linePath = new LinePath<Vector2>(waypoints, true);
        node.pathParam = node.linePath.createParam();

        // The flag tells the behavior that a new path is in place; the event carries the new
        // target building.
        node.pathChanged = true;

        EnemyPathChangedEvent.dispatch(ctx.getEvents(), node.getTargetBuilding());
    }

    private PathResult findPathToPoint(EnemyPathFinder pathFinder, Node node, Entity building, Array<GridPoint2> originPoints) {
        return findPathToPoint(pathFinder, node, building, originPoints, 0);
    }
    /**
     * Tries every candidate point and keeps the shortest path found plus the shortest path with no
     * building or building preview between its ends; on equal length the earlier point is kept.
     */
    private PathResult findPathToPoint(EnemyPathFinder pathFinder, Node node, Entity building, Array<GridPoint2> points, int targetChangedCount) {
        GraphPath<MapNode> bestPath = null;
        GraphPath<MapNode> bestUnblockedPath = null;
        for (int i = 0; i < points.size; i++) {
            GridPoint2 gridPoint = points.get(i);
            // A fresh path object per point, since the chosen paths are kept in the result.
            GraphPath<MapNode> outPath = new DefaultGraphPath<>();
            boolean success = pathFinder.findPathToPoint(outPath, gameMapController, node, gridPoint);
            if (success) {
                if (bestPath == null) {
                    bestPath = outPath;
                } else {
                    if (bestPath.getCount() > outPath.getCount()) {
                        bestPath = outPath;
                    }
                }

                if (getBlockerOnPath(outPath, 0) == null) {
                    if (bestUnblockedPath == null) {
                        bestUnblockedPath = outPath;
                    } else {
                        if (bestUnblockedPath.getCount() > outPath.getCount()) {
                            bestUnblockedPath = outPath;
                        }
                    }
                }
            }
        }

        // No candidate point reachable at all.
        if (bestPath == null) {
            return null;
        }

        // Every path is blocked: the blocker on the shortest path becomes the new goal and the
        // search recurses with the redirection count one higher.
        if (bestUnblockedPath == null) {
            MapNode blocker = getBlockerOnPath(bestPath, 0);
            points.clear();
            // For a building preview the candidates are the points around the previewed area,
            // while the original building stays the target.
            if (blocker.hasBuildingPreview()) {
                StructureBuildingController buildingController = ctx.getSystem(StructureBuildingController.class);
                BuildingType buildingType = buildingController.getCurrentBuildingPreviewType();
                TileLayerRenderSystem.TileNode tile = buildingController.getCurrentBuildingPreviewTile();
                pathFinder.fillPoints(points, GridArea.resolve(buildingType), tile.gridX, tile.gridY);

                return findPathToPoint(pathFinder, node, building, points, targetChangedCount + 1);
            } else {
                // For a placed building the candidates are the points around it, and that building
                // becomes the target.
                Entity blockerBuilding = pathFinder.findBuilding(blocker);
                pathFinder.fillPoints(points, BuildingComponent.get(blockerBuilding));

                return findPathToPoint(pathFinder, node, blockerBuilding, points, targetChangedCount + 1);
            }
        } else {
            bestPath = bestUnblockedPath;
        }

        // The unblocked path is always the one returned here, with the target that was searched
        // for at this depth.
        return new PathResult(bestPath, building, targetChangedCount);
    }

    private void applyPosOffset(Vector2 vector2, EnemyAreaType areaType, float tileSize) {
        // Only 2x2 enemies are shifted: with tile size 1 a tile center at (x + 0.5, y + 0.5) moves
        // to (x + 1, y + 1), the corner shared by four tiles.
        switch (areaType) {
            case SQUARE2x2:
                float shift = tileSize / 2f;
                vector2.add(shift, shift);
                break;
        }
    }

    private MapNode getBlockerOnPath(GraphPath<MapNode> path, int startIndex) {
        // Checks only nodes strictly after startIndex and before the last one, so the current node
        // and the destination never count; a two-node path has no blocker.
        for (int i = startIndex; i < path.getCount() - 1; i++) {
            if (i == startIndex) {
                continue;
            }
            MapNode node = path.get(i);
            if (node.hasBuildingActive() || node.hasBuildingPreview()) {
                return node;
            }
        }

        return null;
    }

    /**
     * Per-enemy state kept by the pooled iterating system; init binds it to an entity and reset
     * clears it for reuse.
     */
    public static class Node implements Pool.Poolable, EnemyAnimationController.EnemyBehavior {
        private EnemyController controller;

        private Entity entity;

        private PositionComponent cPos;
        private RotationComponent cRotation;
        private EnemyComponent cEnemy;

        private Entity freezeEffect;
        private Color origColor;

        private EnemyAnimState animState;
        private EnemyAnimationController enemyAnimController;

        private GameProgressBar hpBar;
        private VisibilityComponent hpBarVisibility;

        /**
         * Movement path in world space that updatePathToPoint rebuilds; pathParam tracks progress
         * along it.
         */
        public LinePath<Vector2> linePath;
        public LinePath.LinePathParam pathParam;
        /**
         * Grid nodes of the current path, used to find blockers and the previous end point.
         */
        public GraphPath<MapNode> targetPath = new DefaultGraphPath<MapNode>();
        private Entity targetBuilding;
        /**
         * Flags set by the controller and events and read by the behavior actions to decide when
         * to repath.
         */
        public boolean hasNoPath;
        public boolean rebuildPath;
        public boolean validatePath;
        public boolean pathChanged;

        private BehaviorTree<Node> behavior;

        public Node() {
        }

        /**
         * Builds only an enemy and a position component with a COMMON tactic; no entity,
         * controller or behavior tree is attached.
         */
        public void initDummy() {
            EnemyDescription desc = EnemyDescription.test();
            desc.tacticType = EnemyTacticType.COMMON; // override tactic type to make the right AI
            cEnemy = new EnemyComponent().init(desc, 1f, 1f, false, false, "enemy-meat", 1f, 1f);
            cPos = new PositionComponent().init();
        }

        public void init(final EnemyController controller, final Entity entity) {
            this.controller = controller;
            this.entity = entity;

            cEnemy = EnemyComponent.get(entity);
            cPos = PositionComponent.get(entity);
            cRotation = RotationComponent.get(entity);
            ColorComponent cColor = ColorComponent.get(entity);
            // Kept so a hit flash can fade back to the enemy's own color.
            origColor = new Color(cColor.getColor()); // copy color value

            addHpBar();

            // Each step first moves the enemy; once that succeeds the Selector tries the tactic's
            // own action and falls back to attacking a building. COMMON and FLY_STRAIGHT use
            // Failure, so they always go to the attack.
            Task<Node> mainAction = resolveMainAction();
            behavior = new BehaviorTree<Node>(
                    new Sequence(
                            new MoveEnemyActionDecorator(new MoveEnemyAction()),
                            new Selector<Node>(
                                    mainAction,
                                    new AttackBuildingActionDecorator(new AttackBuildingAction())
                            )
                    ),
                    this);

            // Needs the controller's systems and shared base path, so init must already have run
            // for the session.
            controller.setBasePath(this);

            enemyAnimController = resolveAnimController(cEnemy.getVisualType());

            // Create enemy shadow
            Entity shadowEntity = controller.ctx.getEngine().createEntity();
            DrawableUtils.initRegion(controller.ctx, shadowEntity, "game", "enemy-shadow64");
            // The shadow is a black sprite at 10% alpha bound to the enemy's position and deleted
            // with it.
            ColorComponent.get(shadowEntity).setColor(0f, 0f, 0f, 0.1f);
            PositionOriginComponent.get(shadowEntity).setOrigin(Align.center);
            RenderLayerComponent.get(shadowEntity).setLayer(RenderLayers.SPRITE_ENEMY_SHADOW);
            ScaleComponent cShadowScale = ScaleComponent.get(shadowEntity);
            cShadowScale.setScale(EnemyProducer.resolveShadowScaling(cEnemy.getVisualType()));
            PositionComponent cShadowPos = PositionComponent.get(shadowEntity);
            cShadowPos.set(0, -.85f);
            shadowEntity.add(EntityUtils.component(controller.ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
            EntityUtils.bindDeletion(controller.ctx, shadowEntity, entity);
            controller.ctx.getEngine().addEntity(shadowEntity);

            // Force spawned enemies start inactive and a light sprite fades out over them;
            // activation happens only when the fade ends.
            if (cEnemy.isForceSpawned()) {
                cEnemy.setActivated(false);
                Entity lightEntity = controller.ctx.getEngine().createEntity();
                TextureAtlas.AtlasRegion lightRegion = DrawableUtils.getRegion(controller.ctx, "game", "enemy-light64");
                LightImage lightDrawable = new LightImage(lightRegion);
                DrawableUtils.resizeToWorldUnits(lightDrawable);
                DrawableUtils.initActor(controller.ctx, lightEntity, lightDrawable);
                PositionOriginComponent.get(lightEntity).setOrigin(Align.center);
                RenderLayerComponent.get(lightEntity).setLayer(RenderLayers.SPRITE_ENEMY_LIGHT);
                ScaleComponent.get(lightEntity).setScale(EnemyProducer.resolveShadowScaling(cEnemy.getVisualType()) * 1.1f);
                PositionComponent.get(lightEntity).set(0, -.25f);
                lightEntity.add(EntityUtils.component(controller.ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
                EntityUtils.bindDeletion(controller.ctx, lightEntity, entity);
                controller.ctx.getEngine().addEntity(lightEntity);

                // The fade length follows game speed: at a multiplier of 2 it takes 0.3 s instead
                // of 0.6 s; a multiplier of zero or less leaves 0.6 s and avoids dividing by zero.
                float delta = controller.ctx.getSessionData().getMissionDeltaMultiplier();
                float time = 0.6f;
                if (delta > 0) {
                    time /= delta;
                }
                // Fade, then activate the enemy, then remove the light entity, in that order.
                controller.entityActionSystem.addAction(lightEntity,
                        Actions.sequence(
                                ActionsDrawable.fadeOut(time, Interpolation.pow2In),
                                Actions.run(activationRunnable),
                                Actions.removeEntity(controller.ctx.getEngine())
                        )
                );
            }

            enemyAnimController.init(controller.ctx, entity, this);
        }

        private EnemyAnimationController resolveAnimController(EnemyVisualType visualType) {
            // Flying visual types get the flying animation; every other category uses the base
            // sprite animation.
            switch (visualType.category) {
                case FLYING: return new FlyingEnemySpriteAnimationController();
                default: return new BaseEnemySpriteAnimationController();
            }
        }

        private Task<Node> resolveMainAction() {
            // The main action is the first branch of the Selector; Failure makes the tree fall
            // through to the building attack.
            switch (cEnemy.getTacticType()) {
                case FLY_STRAIGHT: return new Failure<>();
                case COMMON: return new Failure<>();
                case STEAL_HARVESTER: return new StealActionDecorator(new StealAction());
                case DISABLE_CANNON: return new DeactivateCannonActionDecorator(new DeactivateCannonAction());
            }
            throw new IllegalStateException("Unknown tactic type: " + cEnemy.getTacticType());
        }

        private void addHpBar() {
            // Width is 1.5 times the collision radius but at least 2: radius 1 gives 2, radius 2
            // gives 3. The bar sits 0.25 above the radius and starts hidden.
            float width = Math.max(2f, cEnemy.getCollisionRadius() * 1.5f);
            float y = cEnemy.getCollisionRadius() + 0.25f;
            Entity e = EnemyStuffProducer.createHpBar(controller.ctx, entity, 0f, y, width);
            ActorComponent cActor = ActorComponent.get(e);
            hpBar = (GameProgressBar) cActor.getActor();
            hpBarVisibility = VisibilityComponent.get(e);
            hpBarVisibility.setVisible(false);
            controller.ctx.getEngine().addEntity(e);
        }

        public void update(float deltaTime) {
            // Inactive enemies freeze their animation and skip behavior, freeze countdown and HP
            // updates.
            if (!cEnemy.isActivated()) {
                enemyAnimController.setTimeScale(0f);
                return;
            }
            float gameSpeed = controller.ctx.getSessionData().getMissionDeltaMultiplier();
            enemyAnimController.setTimeScale(gameSpeed);
            enemyAnimController.update(deltaTime);
            if (cEnemy.isAlive()) {
                if (isHpBarExist()) {
                    hpBar.setProgress(cEnemy.getHpRate());
                }
                // One behavior tree step per frame; aliveness is checked again afterwards so
                // freeze and speed are only updated for a live enemy.
                behavior.step();
                if (cEnemy.isAlive()) {
                    updateFreezeState(deltaTime);
                    if (animState == EnemyAnimState.MOVE) {
                        // A freeze rate of 0.75 slows the move animation to 0.25 of game speed;
                        // the factor never drops below 0.1.
                        float freeze = 1f - cEnemy.getFreezeRate();
                        enemyAnimController.setTimeScale(gameSpeed * Math.max(0.1f, freeze));
                    }
                }
            }
        }

        @Override
        public void onAttackAnimFinished() {
            // Which effect fires depends on the state set when the attack animation started; MOVE,
            // DEATH or no state do nothing.
            switch (animState) {
                case ATTACK: onAttack(); break;
                case STEAL: onSteal(); break;
                case CANNON_DEACTIVATION: onCannonDeactivation(); break;
            }
        }

        @Override
        public void onDeathAnimFinished() {
            onDeath(true);
        }

        public void animateMove() {
            setAnimationState(EnemyAnimState.MOVE);
        }

        public void executeSteal() {
            setAnimationState(EnemyAnimState.STEAL);
        }

        public void executeBuildingAttack() {
            setAnimationState(EnemyAnimState.ATTACK);
        }

        public void executeCannonDeactivation() {
            setAnimationState(EnemyAnimState.CANNON_DEACTIVATION);
        }

        public Entity getTargetBuilding() {
            return targetBuilding;
        }

        void onHit(boolean withAnim) {
            // Shows the HP bar when damaged; with animation, the enemy turns red and fades back to
            // its original color over 0.1 s while shaking.
            onHit();
            if (withAnim) {
                ColorComponent cEnemyColor = ColorComponent.get(entity);
                cEnemyColor.setColor(Color.RED);
                controller.entityActionSystem.addAction(entity,
                        Actions.parallel(
                                ActionsDrawable.color(origColor, 0.1f, Interpolation.sineOut),
                                Tweens.shakeAction(0.1f, 0.3f)
                        )
                );
            }
        }

        private void onHit() {
            // The HP bar stays hidden until the enemy has lost some HP.
            if (isHpBarExist() && cEnemy.getHp() < cEnemy.getMaxHp()) {
                hpBarVisibility.setVisible(true);
            }
        }

        /**
         * Rates add up to a cap of 0.75 and durations keep the longer one: rate 0.5 plus 0.4 gives
         * 0.75, and durations 2 and 3 give 3.
         */
        void freeze(float rateIncrease, float duration) {
            float maxFreezeRate = 0.75f;
            float newFreezeRate = Math.min(cEnemy.getFreezeRate() + rateIncrease, maxFreezeRate);
            cEnemy.setFreezeRate(newFreezeRate);
            float curDuration = cEnemy.getFreezeDuration();
            float newDuration = Math.max(curDuration, duration);
            cEnemy.setFreezeDuration(newDuration);
        }

        void resetTargetAndRebuildPath() {
            targetBuilding = null;
            rebuildPath = true;
        }

        private void setAnimationState(EnemyAnimState state) {
            // Setting the current state again does not restart its animation.
            if (state == animState) return;
            animState = state;

            if (state == null) {
                enemyAnimController.emptyAnimation();
            } else {
                switch (state) {
                    case ATTACK:
                    case STEAL:
                    case CANNON_DEACTIVATION:
                        // The three attack-like states share one animation aimed at the target
                        // building.
                        enemyAnimController.animateAttack(targetBuilding);

                        break;
                    case MOVE:
                        enemyAnimController.animateMovement();

                        break;
                    case DEATH:
                        enemyAnimController.animateDeath();

                        break;
                    default:
                        throw new IllegalStateException("Unknown anim state: " + state);
                }
            }
        }

        /**
         * Counts the freeze down in mission time; when it reaches zero rate and effect are
         * cleared, otherwise the effect entity is created once.
         */
        private void updateFreezeState(float deltaTime) {
            if (cEnemy.getFreezeDuration() > 0) {
                float newDuration = cEnemy.getFreezeDuration() - deltaTime;
                if (newDuration <= 0) {
                    cEnemy.setFreezeDuration(0);
                    cEnemy.setFreezeRate(0);
                    removeFreezeEffect();
                } else {
                    if (freezeEffect == null) {
                        applyFreezeEffect();
                    }
                    cEnemy.setFreezeDuration(newDuration);
                }
            }
        }

        void onDeath(boolean deathEffect) {
            // Marks the enemy dead and announces it; with the effect the entity is removed at
            // once, otherwise the HP bar hides and the death animation plays until
            // onDeathAnimFinished.
            cEnemy.setDead();
            EnemyDeathEvent.dispatch(controller.ctx.getEvents(), entity);
            if (deathEffect) {
                enemyAnimController.createDeathEffect();
                controller.ctx.getEngine().removeEntity(entity);
            } else {
                if (isHpBarExist()) {
                    hpBarVisibility.setVisible(false);
                }
                setAnimationState(EnemyAnimState.DEATH);
            }
        }

        /**
         * Held as a field so the fade action can call activate when it finishes.
         */
        private final Runnable activationRunnable = new Runnable() {
            @Override
            public void run() {
                activate();
            }
        };
        private void activate() {
            cEnemy.setActivated(true);
        }

        private void onCannonDeactivation() {
            if (targetBuilding != null) {
                // The target is disabled for 15 seconds, and the enemy dies doing it; with no
                // target nothing happens.
                float disableDuration = 15f;
                EnemyDeactivateBuildingEvent.dispatch(controller.ctx.getEvents(), entity, targetBuilding, disableDuration);
                onDeath(true);
            }
        }

        private void onSteal() {
            // With no target the steal does nothing.
            if (targetBuilding != null) {
                EnemyStealCoinsEvent.dispatchInstantDeactivation(controller.ctx.getEvents(), entity, targetBuilding);
                GameAnalyst.logEnemyStealFromHarvester();
                // A boss loses 50 HP per steal and only dies when that brings it to zero; any
                // other enemy dies after one steal.
                if (cEnemy.isBoss()) {
                    float hpLoss = 50;
                    float newHp = Math.max(0, cEnemy.getHp() - hpLoss);
                    cEnemy.setHp(newHp);
                    if (MathUtils.isEqual(newHp, 0)) {
                        onDeath(true);
                    }
                } else {
                    onDeath(true);
                }
            }
        }

        private void onAttack() {
            if (targetBuilding != null) {
                if (BuildingComponent.mapper.has(targetBuilding)) {
                    BuildingComponent cTargetBuilding = BuildingComponent.get(targetBuilding);
                    // Hitting the base deals the enemy's damage and consumes the enemy; any other
                    // building is damaged while the enemy survives.
                    boolean isBaseTarget = cTargetBuilding.getBuildingType() == BuildingType.BASE;

                    if (isBaseTarget) {
                        GameAnalyst.logEnemyHitsBase();
                        EnemyAttackedBuildingEvent.dispatch(controller.ctx.getEvents(), entity, targetBuilding, cEnemy.getDamage());
                        onDeath(true);
                    } else {
                        EnemyStuffProducer.createDeathEffectSmall(getController().ctx, PositionComponent.get(targetBuilding).get(), ColorizationUtil.ColorProfile.RED);
                        EnemyAttackedBuildingEvent.dispatch(controller.ctx.getEvents(), entity, targetBuilding, cEnemy.getDamage());
                        onHit();
                        // Each attack on a non-base building costs maxHp times vulnerability: with
                        // 100 max HP and 0.25 vulnerability it loses 25 per attack and dies on the
                        // fourth.
                        damageInternal(cEnemy.getMaxHp() * cEnemy.getVulnerability());
                        if (cEnemy.getHp() <= 0) {
                            onDeath(true);
                        }
                    }
                } else {
                    Gdx.app.debug(TAG, "Invalid target building entity");
                }
            } else {
                // Without a target the attack just asks for a new path.
                rebuildPath = true;
            }
        }

        private void damageInternal(float value) {
            // HP is clamped at zero, so later checks for death can test for zero or less.
            float newHp = Math.max(0, cEnemy.getHp() - value);
            cEnemy.setHp(newHp);
        }

        private void applyFreezeEffect() {
            freezeEffect = EnemyStuffProducer.createFreezeEffect(controller.ctx, entity);
            controller.ctx.getEngine().addEntity(freezeEffect);
        }

        private void removeFreezeEffect() {
            if (freezeEffect != null) {
                controller.ctx.getEngine().removeEntity(freezeEffect);
                freezeEffect = null;
            }
        }

        private boolean isHpBarExist() {
            // The bar exists only after init ran addHpBar for this node.
            return hpBar != null && hpBarVisibility != null;
        }

        public Entity getEntity() {
            return entity;
        }

        public PositionComponent getPos() {
            return cPos;
        }

        public RotationComponent getRotation() {
            return cRotation;
        }

        public EnemyComponent getEnemyComponent() {
            return cEnemy;
        }

        public EnemyController getController() {
            return controller;
        }

        public float getCollisionRadius() {
            return cEnemy.getCollisionRadius();
        }

        @Override
        public void reset() {
            controller = null;
            entity = null;
            freezeEffect = null;
            animState = null;
            cEnemy = null;
            hpBarVisibility = null;
            targetPath.clear();
            targetBuilding = null;
            hasNoPath = false;
            rebuildPath = false;
            validatePath = false;
            pathChanged = false;
        }
    }

    /**
     * Path found by findPathToPoint, the building it actually leads to and how many times a
     * blocker replaced the requested target.
     */
    private class PathResult {
        public final GraphPath<MapNode> path;
        public final Entity target;
        public final int targetChangedCount;

        private PathResult(GraphPath<MapNode> path, Entity target, int targetChangedCount) {
            this.path = path;
            this.target = target;
            this.targetChangedCount = targetChangedCount;
        }
    }
}
