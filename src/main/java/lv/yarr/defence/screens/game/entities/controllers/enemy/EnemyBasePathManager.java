/*
 * Keeps the base enemy route from the spawn tile in two nodes: routeNode, which enemies follow,
 * and visualRouteNode, which is worked on while a building drag session is active. Spawn-location,
 * game-phase and drag-session events update these nodes. update() handles the one-shot flags set
 * by setValidatePath and setRebuildPath, acting on whichever node getVisualNode selects. When a
 * drag session ends, the preview path and target are copied into routeNode. init() must run before
 * update or any event, because it creates the nodes and registers the handler.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.EnemyCreationController;
import lv.yarr.defence.screens.game.entities.events.EnemySpawnLocationChangedEvent;
import lv.yarr.defence.screens.game.events.StructureBuildingDragSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

/**
 * Stores and manages the initial enemy path.
 * Supports rebuilding path dynamically.
 */
public class EnemyBasePathManager implements EventHandler {
    private final GameContext ctx;
    private final EnemyController enemyController;

    /**
     * The route enemies actually follow. It is null until init runs, which hasNode reports.
     */
    private EnemyController.Node routeNode;

    /**
     * The preview route. It is seeded from routeNode when a drag session starts and is the node
     * recomputed while the session lasts.
     */
    private EnemyController.Node visualRouteNode;
    private boolean buildingSessionActive;

    private EnemyController.Node tmpNode;

    /**
     * These flags are consumed on the next update. Several requests made before that update
     * collapse into a single validation or rebuild.
     */
    private boolean validatePath;
    private boolean rebuildPath;

    public EnemyBasePathManager(EnemyController enemyController, GameContext ctx) {
        this.ctx = ctx;
        this.enemyController = enemyController;
    }

    public void init() {
        routeNode = new EnemyController.Node();
        routeNode.initDummy();

        tmpNode = new EnemyController.Node();
        tmpNode.initDummy();

        visualRouteNode = new EnemyController.Node();
        visualRouteNode.initDummy();

        ctx.getEvents().addHandler(this,
                EnemySpawnLocationChangedEvent.class,
                GamePhaseChangedEvent.class,
                StructureBuildingDragSessionEvent.class
        );

        // The spawn position is set and both paths are computed here, so the first update already
        // has valid routes.
        refreshSpawnPos();
        refreshRouteVisibility();
    }

    public void setValidatePath(boolean validatePath) {
        this.validatePath = validatePath;
    }

    public void setRebuildPath(boolean rebuildPath) {
        this.rebuildPath = rebuildPath;
    }

    public void update() {
        if (validatePath) {
            validatePath = false;
            // During a drag session only the preview node is validated, so the live route stays as
            // it was until the session ends.
            EnemyController.Node checkNode = getVisualNode();

            boolean pathValid = enemyController.validateBasePath(checkNode);
            if (!pathValid) {
                // The path is recomputed only when validation marked the node for a rebuild, but
                // the route is refreshed whenever validation fails.
                if (checkNode.rebuildPath) {
                    enemyController.updateRoutePath(checkNode);
                }
                enemyController.refreshRoute();
            }
        }

        if (rebuildPath) {
            rebuildPath = false;

            updatePathAndRefreshRoute();
        }
    }

    GraphPath<MapNode> getPathForVisualRoute() {
        // While a drag session is active, the shown route is the preview path rather than the live
        // one.
        return (buildingSessionActive ? visualRouteNode : routeNode).targetPath;
    }

    GraphPath<MapNode> getPathForEnemyRoute() {
        return routeNode.targetPath;
    }

    Entity getTargetForEnemyRoute() {
        return routeNode.getTargetBuilding();
    }

    boolean hasNode() {
        return routeNode != null;
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof EnemySpawnLocationChangedEvent) {
            refreshSpawnPos();
            enemyController.refreshRoute();

        } else if (info instanceof GamePhaseChangedEvent) {
            refreshRouteVisibility();

        } else if (info instanceof StructureBuildingDragSessionEvent) {
            StructureBuildingDragSessionEvent.Phase phase = ((StructureBuildingDragSessionEvent) info).getPhase();
            // Every phase except END counts as an active session.
            setBuildingSessionActive(phase != StructureBuildingDragSessionEvent.Phase.END);
        }
    }

    private void setBuildingSessionActive(boolean enabled) {
        // Repeated events with the same state return here, so paths are copied only when the
        // session starts or ends.
        if (buildingSessionActive == enabled) return;
        buildingSessionActive = enabled;
        if (buildingSessionActive) {
            // Starting a session seeds the preview node with the current live path and target
            // building.
            enemyController.updatePathToPoint(visualRouteNode, routeNode.targetPath, routeNode.getTargetBuilding());
        } else {
            // Copy the path calculated for the visual route to the enemy route node.
            enemyController.updatePathToPoint(routeNode, visualRouteNode.targetPath, visualRouteNode.getTargetBuilding());
        }
    }

    private void refreshRouteVisibility() {
        // The route is made visible whatever the new phase is.
        enemyController.setRouteVisible(true);
    }

    private void refreshSpawnPos() {
        refreshSpawnPos(routeNode);
        refreshSpawnPos(visualRouteNode);
    }

    private void refreshSpawnPos(EnemyController.Node node) {
        EnemyCreationController enemyCreationController = ctx.getSystem(EnemyCreationController.class);
        // The spawn tile from EnemyCreationController is converted to a world position, and the
        // node's path is then recomputed from there.
        Vector2 pos = ctx.getEngine().getSystem(TileLayerRenderSystem.class).getTileWorldPos(
                enemyCreationController.getSpawnTileX(),
                enemyCreationController.getSpawnTileY(), 1
        );

        node.getPos().set(pos.x, pos.y);
        enemyController.updateRoutePath(node);
    }

    private void updatePathAndRefreshRoute() {
        updatePath();
        enemyController.refreshRoute();
    }

    private void updatePath() {
        EnemyController.Node node = getVisualNode();
        enemyController.updateRoutePath(node);
    }

    private EnemyController.Node getVisualNode() {
        return buildingSessionActive ? visualRouteNode : routeNode;
    }

    /**
     * Unregisters from events and clears the session flag. The nodes are kept, so hasNode still
     * returns true afterwards.
     */
    void reset() {
        ctx.getEvents().removeHandler(this);
        buildingSessionActive = false;
    }
}
