/*
 * Keeps the tile pathfinding graphs for the selected map as an Ashley system and answers path,
 * node, building and enemy lookups for other systems. Registration with the engine builds four
 * graphs: normal, flying and enemy-route graphs of single-tile nodes, and an area graph of 2x2
 * nodes. Each graph gets its own indexed A* pathfinder that uses a Manhattan heuristic. Building
 * entities, activation events, drag sessions and previews mark the nodes under a building's grid
 * area and record the building in a position map. Connections are rebuilt from those marks only
 * after the game session has started, and each rebuild is followed by an update event. Exploring
 * the map adds new rows and recreates the pathfinders.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.TileData;
import lv.yarr.defence.data.TileLayerData;
import lv.yarr.defence.data.events.BuildingMovedEvent;
import lv.yarr.defence.data.events.TileLayerDataExploredEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.data.AreaMapNode;
import lv.yarr.defence.screens.game.data.MapConnection;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.data.MapNodeBuildingInfo;
import lv.yarr.defence.screens.game.data.SimpleMapNode;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.EnemySpawnComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.GeneralBuildingActivatedEvent;
import lv.yarr.defence.screens.game.entities.events.GeneralBuildingDeactivatedEvent;
import lv.yarr.defence.screens.game.events.GameMapGraphUpdatedEvent;
import lv.yarr.defence.screens.game.events.GameRouteMapGraphUpdatedEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.events.StructureBuildingDragSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class GameMapController extends EntitySystem implements EventHandler {
	private final static String TAG = GameMapController.class.getSimpleName();


	private final GameContext ctx;

	/**
	 * Stays false until StartGameSessionEvent arrives. Until then, node marks are still written,
	 * but no graph gets any connections.
	 */
	private boolean sessionStarted;
	private MapGraph<SimpleMapNode> graph;
	private MapGraph<AreaMapNode> areaGraph;
	private MapGraph<SimpleMapNode> flyingGraph;
	/**
	 * Unlike the other graphs, this one counts building previews when it builds connections, and
	 * only this graph receives preview marks.
	 */
	private MapGraph<SimpleMapNode> enemyRouteGraph;
	private IndexedAStarPathFinder<MapNode> pathfinder; // Default path finder
	private IndexedAStarPathFinder<MapNode> flyingPathfinder;
	private IndexedAStarPathFinder<MapNode> areaPathfinder;
	private IndexedAStarPathFinder<MapNode> enemyRoutePathfinder;
	/**
	 * Width is fixed when the system is added to the engine. Height grows when new rows are
	 * explored.
	 */
	private int width;
	private int height;

	/** Contains building position keys (x, y) of preview and active buildings */
	private final ObjectMap<GridPoint2, Entity> buildings = new ObjectMap<>();

	/**
	 * Reusable lookup key shared by getNode, findBuilding and building removal. A lookup never
	 * keeps a reference to it, so every call overwrites it.
	 */
	private final GridPoint2 searchKey = new GridPoint2();
	private final ManhattanDistance heuristic = new ManhattanDistance();
	private final BuildingListener buildingListener = new BuildingListener();
	/**
	 * Placeholder stored in the buildings map for tiles covered by a preview. fillNearestBuildings
	 * skips it, so previews are never reported as buildings.
	 */
	private final Entity dummyEntity = new Entity();

	private TileLayerRenderSystem tileLayerRenderSystem;
	private EnemyController enemyController;

	/**
	 * The public fillNearestMapNodes returns this array itself, so the next call to either fill
	 * method clears and refills a result the caller may still hold.
	 */
	private final Array<MapNode> tmpMapNodes = new Array<MapNode>();
	/**
	 * Set only while an old preview position is being cleared, so the route graph is rebuilt once
	 * per preview move instead of twice.
	 */
	private boolean blockRouteGraphUpdate;

	public GameMapController(GameContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);
		sessionStarted = false;
		// The tile layer render system must already be in the engine, because tile world positions
		// and float-to-node conversion are delegated to it.
		this.tileLayerRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
		// Buildings added or removed from now on mark or clear their area through
		// BuildingListener.
		engine.addEntityListener(Family.all(BuildingComponent.class).get(), buildingListener);

		TileLayerData tileLayerData = ctx.getData().getSelectedMapData().getTileLayerData();

		width = tileLayerData.getWidth();
		height = tileLayerData.getHeight();

		graph = new MapGraph<>();
		flyingGraph = new MapGraph<>();
		areaGraph = new MapGraph<>();
		enemyRouteGraph = new MapGraph<>();

		// Create graph nodes
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				createGraphNodes(tileLayerData, x, y);
			}
		}

		// The pathfinders are created after the nodes exist, because IndexedAStarPathFinder sizes
		// its node records from getNodeCount when it is constructed.
		pathfinder = new IndexedAStarPathFinder<>(graph);
		flyingPathfinder = new IndexedAStarPathFinder<>(flyingGraph);
		areaPathfinder = new IndexedAStarPathFinder<>(areaGraph);
		enemyRoutePathfinder = new IndexedAStarPathFinder<>(enemyRouteGraph);

		// Register events
		ctx.getEvents().addHandler(this, StartGameSessionEvent.class, GeneralBuildingActivatedEvent.class,
				GeneralBuildingDeactivatedEvent.class, StructureBuildingDragSessionEvent.class);
		App.inst().getEvents().addHandler(this, TileLayerDataExploredEvent.class, BuildingMovedEvent.class);
	}

	@Override
	public void handle(EventInfo eventInfo, EventParams params) {
		if (eventInfo instanceof TileLayerDataExploredEvent) {
			onExplore((TileLayerDataExploredEvent)eventInfo);
		}
		else if (eventInfo instanceof StartGameSessionEvent) {
			this.sessionStarted = true;
			// The enemy controller is looked up here, so the enemy search methods can only be used
			// after the session has started.
			this.enemyController = getEngine().getSystem(EnemyController.class);

			// Both graph kinds are rebuilt now, because every rebuild before this point was
			// skipped by the sessionStarted guard.
			updateCommonGraphs();
			updateRouteGraph();
		}
		else if (eventInfo instanceof GeneralBuildingDeactivatedEvent) {
			onBuildingActiveStateChanged(((GeneralBuildingDeactivatedEvent) eventInfo).getBuilding(), false);
		}
		else if (eventInfo instanceof GeneralBuildingActivatedEvent) {
			onBuildingActiveStateChanged(((GeneralBuildingActivatedEvent) eventInfo).getBuilding(), true);
		}
		else if (eventInfo instanceof BuildingMovedEvent) {
			// Re-marks the moved building at its current tile origin. The START phase of its drag
			// session cleared the old area first.
			setAreaBuildingInfo(((BuildingMovedEvent) eventInfo).getEntity(), true);
		}
		else if (eventInfo instanceof StructureBuildingDragSessionEvent) {
			StructureBuildingDragSessionEvent event = (StructureBuildingDragSessionEvent) eventInfo;
			if (event.isMove() && event.getPhase() == StructureBuildingDragSessionEvent.Phase.START) {
				// Remove marked area from pathfinder
				setAreaBuildingInfo(event.getMovedEntity(), false);
			} else if (event.isMove() && !event.isSuccessful() && event.getPhase() == StructureBuildingDragSessionEvent.Phase.END) {
				// Restore marked area in pathfinder
				setAreaBuildingInfo(event.getMovedEntity(), true);
			}
		}
	}

	/**
	 * Adds the node for one tile to each single-tile graph, and adds an area node when the tile
	 * can be a 2x2 origin.
	 */
	private void createGraphNodes(TileLayerData data, int x, int y) {
		createGraphNodes(graph, data, x, y);
		createGraphNodes(flyingGraph, data, x, y);
		createGraphNodes(enemyRouteGraph, data, x, y);

		// Create 2x2 area nodes
		if (x < width - 1 && y > 0) {
			// Node for 2x2 area, collects the tiles it covers.
			AreaMapNode areaMapNode = new AreaMapNode(areaGraph.lastNodeIndex++, x, y);
			for (GridPoint2 p : GridArea.SQUARE_2x2.getPoints()) {
				areaMapNode.addTile(data.getTile(x + p.x, y + p.y));
			}
			areaGraph.nodes.put(new GridPoint2(x, y), areaMapNode);
		}
	}

	private void createGraphNodes(MapGraph<SimpleMapNode> graph, TileLayerData data, int x, int y) {
		// Create simple node
		TileData tileData = data.getTile(x, y);
		// The per-graph counter hands out the next dense index, so node indices stay unique within
		// each graph.
		SimpleMapNode node = new SimpleMapNode(graph.lastNodeIndex++, tileData, x, y);
		graph.nodes.put(new GridPoint2(x, y), node);
	}

	/**
	 * Switches the marks of an existing building between active and deactivated on the route,
	 * normal and area nodes. The buildings map is left unchanged, so the building can still be
	 * found by position.
	 */
	private void onBuildingActiveStateChanged(Entity building, boolean value) {
		BuildingComponent buildingComponent = BuildingComponent.get(building);
		int originX = buildingComponent.getTileX();
		int originY = buildingComponent.getTileY();
		MapNodeBuildingInfo buildingInfo = value ?
				MapNodeBuildingInfo.BUILDING : MapNodeBuildingInfo.BUILDING_DEACTIVATED;

		Array<GridPoint2> a = GridArea.resolve(buildingComponent.getBuildingType()).getPoints();
		for (int i = 0; i < a.size; ++i) {
			GridPoint2 p = a.get(i);
			changeBuildingInfo(buildingInfo, p.x +originX,  p.y + originY, false);
		}

		// The route graph is rebuilt first and then the common graphs. Each rebuild dispatches its
		// own update event.
		updateRouteGraph();
		updateCommonGraphs();
	}

	@Override
	public void removedFromEngine(Engine engine) {
		super.removedFromEngine(engine);
		engine.removeEntityListener(buildingListener);
		ctx.getEvents().removeHandler(this);
		App.inst().getEvents().removeHandler(this);
	}

	/**
	 * Picks the pathfinder for the graph type, using the normal one as the starting value. Returns
	 * whether a path was found and fills outPath.
	 */
	public boolean evalSimplePath(GraphPath<MapNode> outPath, MapNode start, MapNode goal, GraphType graphType) {
		IndexedAStarPathFinder<MapNode> pathFinder = pathfinder;
		switch (graphType) {
			case Normal:
				pathFinder = this.pathfinder;
				break;
			case Flying:
				pathFinder = this.flyingPathfinder;
				break;
			case Route:
				pathFinder = this.enemyRoutePathfinder;
				break;
		}

		return evalPath(outPath, pathFinder, start, goal);
	}

	public boolean evalAreaPath(GraphPath<MapNode> outPath, MapNode start, MapNode goal) {
		return evalPath(outPath, areaPathfinder, start, goal);
	}

	/**
	 * outPath is cleared first, so a failed search leaves it empty instead of holding an old
	 * route. A failure is logged with both endpoints.
	 */
	private boolean evalPath(GraphPath<MapNode> outPath, IndexedAStarPathFinder<MapNode> pathFinder, MapNode start, MapNode goal) {
		// Clear out path.
		outPath.clear();
		boolean found = pathFinder.searchNodePath(start, goal, heuristic, outPath);
		if (!found) {
			Gdx.app.error(TAG, String.format("Path was not found to [%d : %d] from [%d : %d]",
					goal.getX(), goal.getY(), start.getX(), start.getY()));
		}

		return found;
	}

	public Vector2 getTileWorldPos(int x, int y, int align) {
		return tileLayerRenderSystem.getTileWorldPos(x, y, align);
	}

	public void fillNearestBuildings(int x, int y, Array<Entity> outBuildings) {
		fillNearestBuildings(x, y, outBuildings, null);
	}

	/**
	 * Reports buildings on the eight nodes two tiles away from (x, y). A null filter accepts every
	 * building type. A building covering several of those nodes is added once per node it covers.
	 */
	public void fillNearestBuildings(int x, int y, Array<Entity> outBuildings, BuildingType filter) {
		tmpMapNodes.clear();
		fillNearestMapNodes(x, y, tmpMapNodes);
		for (int i = 0; i < tmpMapNodes.size; ++i) {
			MapNode node = tmpMapNodes.get(i);
			Entity entity = findBuilding(node.x, node.y);
			if (entity != null && entity != dummyEntity) {
				if (filter == null || BuildingComponent.get(entity).getBuildingType() == filter) {
					outBuildings.add(entity);
				}
			}
		}
	}

	public Array<MapNode> fillNearestMapNodes(int x, int y) {
		tmpMapNodes.clear();
		fillNearestMapNodes(x, y, tmpMapNodes);
		return tmpMapNodes;
	}

	private void fillNearestMapNodes(int x, int y, Array<MapNode> outNodes) {
		// Offsets are multiplied by 2. From (5, 5) the candidates are (3,3), (3,5), (3,7), (5,3),
		// (5,7), (7,3), (7,5) and (7,7). Positions without a node are skipped.
		for (int xx = -1; xx < 2; ++xx) {
			for (int yy = -1; yy < 2; ++yy) {
				if (xx == 0 && yy == 0) continue;
				MapNode node = getNode(graph, x + xx * 2, y + yy * 2);
				if (node != null) {
					outNodes.add(node);
				}
			}
		}
	}

	public SimpleMapNode getSimpleNode(float x, float y, GraphType graphType) {
		return getNode(resolveGraph(graphType), x, y);
	}

	public SimpleMapNode getSimpleNode(int x, int y, GraphType graphType) {
		return getNode(resolveGraph(graphType), x, y);
	}

	/**
	 * The default branch returns null, and getNode would then fail when it reads the graph's
	 * nodes.
	 */
	private MapGraph<SimpleMapNode> resolveGraph(GraphType graphType) {
		switch (graphType) {
			case Normal:
				return graph;
			case Flying:
				return flyingGraph;
			case Route:
				return enemyRouteGraph;
			default:
				return null;
		}
	}

	public AreaMapNode getAreaNode(float x, float y) {
		return getNode(areaGraph, x, y);
	}

	public AreaMapNode getAreaNode(int x, int y) {
		return getNode(areaGraph, x, y);
	}

	/**
	 * Converts a world position to grid coordinates through the render system, then looks the node
	 * up. Returns null when there is no node at that cell.
	 */
	public <T extends MapNode> T getNode(MapGraph<T> graph, float x, float y) {
		GridPoint2 p = tileLayerRenderSystem.getNodePos(x, y);
		return getNode(graph, p.x, p.y);
	}

	public <T extends MapNode> T getNode(MapGraph<T> graph, int x, int y) {
		return graph.nodes.get(this.searchKey.set(x, y));
	}

	/** WARNING: search key may be changed by other call. */
	public Entity findBuilding(int x, int y) {
		return buildings.get(searchKey.set(x, y));
	}

	public EnemyController.Node findNearestEnemy(float x, float y) {
		return findNearestEnemy(x, y, EnemyFilter.NONE);
	}

	/**
	 * Compares squared distances so no square root is needed. Radius 3 becomes 9, so an enemy
	 * offset by (1, 2) has dst2 5 and is included. The boundary is inclusive.
	 */
	public void findEnemiesInArea(float x, float y, float radius, Array<EnemyController.Node> outEnemies) {
		radius *= radius; // ^2
		Array<EnemyController.Node> nodes = enemyController.getNodes();
		for (int i = 0; i < nodes.size; i++) {
			EnemyController.Node node = nodes.get(i);
			if (node.getEnemyComponent().isNotTargetable()) continue;

			PositionComponent p = node.getPos();
			final float dst2 = Vector2.dst2(x, y, p.getX(), p.getY());

			if (dst2 <= radius) {
				outEnemies.add(node);
			}
		}
	}

	/**
	 * Linear scan over all enemies that skips untargetable ones and those the filter rejects. The
	 * null check on nearestEnemy lets the first candidate win whatever minDistance starts at.
	 * Returns null when no enemy qualifies.
	 */
	public EnemyController.Node findNearestEnemy(float x, float y, EnemyFilter filter) {
		Array<EnemyController.Node> enemies = enemyController.getNodes();
		EnemyController.Node nearestEnemy = null;
		float minDistance = 0;
		for (int i = 0; i < enemies.size; i++) {
			EnemyController.Node node = enemies.get(i);
			if (node.getEnemyComponent().isNotTargetable()) continue;
			if (filter != EnemyFilter.NONE && !filter.apply(node)) continue;

			PositionComponent p = node.getPos();
			final float dst2 = Vector2.dst2(x, y, p.getX(), p.getY());

			if (nearestEnemy == null || dst2 < minDistance) {
				nearestEnemy = node;
				minDistance = dst2;
			}
		}

		return nearestEnemy;
	}

	/**
	 * Every tile of the area, offset from (nodeX, nodeY), must be in bounds, unlocked and free of
	 * buildings and open pits. A single failing tile rejects the placement.
	 */
	public boolean buildAllowed(GridArea gridArea, int nodeX, int nodeY) {
		for (GridPoint2 p : gridArea.getPoints()) {
			if (!nodeAvailableForBuild(nodeX + p.x, nodeY + p.y)) {
				return false;
			}
		}
		return true;
	}

	private void onExplore(TileLayerDataExploredEvent event) {
		TileLayerData tileLayerData = ctx.getData().getSelectedMapData().getTileLayerData();

		// Rows from 0 to the old height already have nodes, so only the new rows are created.
		// Width is not re-read.
		int fromY = this.height;
		int height = tileLayerData.getHeight();


		// Create graph nodes
		for (int y = fromY; y < height; y++) {
			for (int x = 0; x < width; x++) {
				createGraphNodes(tileLayerData, x, y);
			}
		}

		// Height has to be updated before the rebuilds below, because updateGraph and inMapBounds
		// iterate and check against it.
		this.height = height;

		// Re-create pathfinders
		pathfinder = new IndexedAStarPathFinder<>(graph);
		flyingPathfinder = new IndexedAStarPathFinder<>(flyingGraph);
		areaPathfinder = new IndexedAStarPathFinder<>(areaGraph);
		enemyRoutePathfinder = new IndexedAStarPathFinder<>(enemyRouteGraph);

		updateCommonGraphs();
		updateRouteGraph();
	}

	/**
	 * The flying graph is rebuilt with its flag set, so its connections ignore pits and obstacle
	 * buildings. Previews are never counted here.
	 */
	private void updateCommonGraphs() {
		if (!sessionStarted) return;
		updateGraph(graph, false, false);
		updateGraph(flyingGraph, false, true);
		updateGraph(areaGraph, false, false);

		GameMapGraphUpdatedEvent.dispatch(ctx.getEvents());
	}

	/**
	 * Skipped before the session starts and while a preview move is clearing its old position.
	 */
	private void updateRouteGraph() {
		if (!sessionStarted || blockRouteGraphUpdate) return;
		updateGraph(enemyRouteGraph, true, false);

		GameRouteMapGraphUpdatedEvent.dispatch(ctx.getEvents());
	}

	@SuppressWarnings("unchecked")
	private void updateGraph(MapGraph graph, boolean countPreview, boolean flying) {
		MapNode node;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				node = getNode(graph, x, y);
				if (node == null) continue;

				node.getConnections().clear();
				proposeConnection(graph, node, x - 1, y, countPreview, flying);
				proposeConnection(graph, node, x + 1, y, countPreview, flying);
				proposeConnection(graph, node, x, y - 1, countPreview, flying);
				proposeConnection(graph, node, x, y + 1, countPreview, flying);
			}
		}
	}

	private void changeAreaBuildingInfo(Entity building, GridPoint2 p) {
		BuildingComponent buildingComponent = BuildingComponent.get(building);

		MapNodeBuildingInfo buildingInfo;
		if (buildingComponent.isObstacle()) {
			buildingInfo = MapNodeBuildingInfo.OBSTACLE;
		} else {
			buildingInfo = MapNodeBuildingInfo.BUILDING;
		}

		setAreaBuildingInfo(building, p.x, p.y, buildingComponent.getBuildingType(), buildingInfo, false, false);
		setAreaBuildingInfo(building, true);
	}

	public enum GraphType {
		Normal, Flying, Route,
	}

	/**
	 * Marks a building as OBSTACLE or BUILDING at its own tile origin when value is true, and
	 * clears those tiles when it is false. The route and common graphs are then rebuilt.
	 */
	private void setAreaBuildingInfo(Entity building, boolean value) {
		BuildingComponent buildingComponent = BuildingComponent.get(building);
		int originX = buildingComponent.getTileX();
		int originY = buildingComponent.getTileY();

		MapNodeBuildingInfo buildingInfo;
		if (buildingComponent.isObstacle()) {
			buildingInfo = MapNodeBuildingInfo.OBSTACLE;
		} else {
			buildingInfo = MapNodeBuildingInfo.BUILDING;
		}

		setAreaBuildingInfo(building, originX, originY,
				buildingComponent.getBuildingType(), buildingInfo, value, false);
	}

	/**
	 * Marks (or clears) the nodes covered by the building's grid area and updates the graphs.
	 */
	private void setAreaBuildingInfo(Entity entity, int gridX, int gridY, BuildingType buildingType,
									 MapNodeBuildingInfo buildingInfo, boolean value, boolean routeGraphOnly) {
		Array<GridPoint2> a = GridArea.resolve(buildingType).getPoints();
		for (int i = 0; i < a.size; ++i) {
			GridPoint2 p = a.get(i);
			changeBuildingInfo(entity, buildingType, buildingInfo, gridX, gridY, gridX + p.x,  gridY + p.y, value, routeGraphOnly);
		}

		updateRouteGraph();
		if (!routeGraphOnly) {
			updateCommonGraphs();
		}
	}

	/**
	 * For each 2x2 offset p, the area node whose origin is (x - p.x, y - p.y) covers tile (x, y).
	 * Every area containing the tile therefore gets the same mark. Missing edge areas are skipped.
	 */
	private void changeBuildingInfo(MapNodeBuildingInfo buildingInfo, int x, int y, boolean routeGraphOnly) {
		getSimpleNode(x, y, GraphType.Route).setBuildingInfo(buildingInfo);
		if (!routeGraphOnly) {
			getSimpleNode(x, y, GraphType.Normal).setBuildingInfo(buildingInfo);
			for (GridPoint2 p : GridArea.SQUARE_2x2.getPoints()) {
				AreaMapNode areaMapNode = getNode(areaGraph, x - p.x, y - p.y);
				if (areaMapNode != null) {
					areaMapNode.setBuildingInfo(x, y, buildingInfo);
				}
			}
		}
	}

	/**
	 * Keeps the buildings map in step with the node marks: adding stores a fresh key per tile, and
	 * removing uses the shared search key. Clearing always writes NONE, whatever info was passed.
	 */
	private void changeBuildingInfo(Entity building, BuildingType buildingType, MapNodeBuildingInfo buildingInfo,
									int originX, int originY, int x, int y, boolean value, boolean routeGraphOnly) {
		// Register or remove building key.
		if (value) {
			buildings.put(new GridPoint2(x, y), building);
		} else {
			buildings.remove(this.searchKey.set(x, y));
		}

		if (EnemySpawnComponent.mapper.has(building) && value) {
			// Enemy spawn entity has row line where enemies could walk.
			if (GridArea.resolve(buildingType) != GridArea.SQUARE_4x4) {
				Gdx.app.error(TAG, "Enemy spawn grid area supposed to be 4x4");
			} else if (originX == x || originY == y || originX + 3 == x || originY - 3 == y) {
				buildingInfo = MapNodeBuildingInfo.WALKABLE_OBSTACLE;
			}
		}

		changeBuildingInfo(value ? buildingInfo : MapNodeBuildingInfo.NONE, x, y, routeGraphOnly);
	}

	private boolean nodeAvailableForBuild(int x, int y) {
		// The bounds check has to run first, because getSimpleNode returns null outside the map.
		if (!inMapBounds(x, y)) return false;

		MapNode node = getSimpleNode(x, y, GraphType.Normal);
		return !node.hasLockedTile() && !testNodeForBuildingOrPit(node);
	}

	private void proposeConnection(MapGraph graph, MapNode node, int x, int y, boolean incBuildingPreview, boolean flyingGraph) {
		if (!inMapBounds(x, y)) return;
		MapNode toNode = getNode(graph, x, y);
		if (toNode == null) return;

		// Non-flying graphs get no edge into an open pit or an obstacle building. Edges leaving
		// such a node are still added.
		if (!flyingGraph && toNode.hasUnlockedPitTile()) return;
		if (!flyingGraph && toNode.hasObstacleBuilding()) return;
		// Active buildings, and previews on the route graph, stay reachable at cost 10000 instead
		// of 1. Paths pass through them only when no detour is cheaper.
		float c = (incBuildingPreview && toNode.hasBuildingPreview()) || toNode.hasBuildingActive() ? 10000f : 1f;
		node.getConnections().add(new MapConnection(node, toNode, c));
	}

	/** Returns true if any building is present or node opened pit. */
	private boolean testNodeForBuildingOrPit(MapNode node) {
		return !node.hasNoBuilding() || node.hasUnlockedPitTile();
	}

	private boolean inMapBounds(int x, int y) {
		return x >= 0 && x < width && y >= 0 && y < height;
	}

	public void onBuildingPreviewAdded(TileLayerRenderSystem.TileNode node, BuildingType buildingType) {
		setAreaBuildingInfo(dummyEntity, node.gridX, node.gridY, buildingType, MapNodeBuildingInfo.BUILDING_PREVIEW, true, true);
	}

	public void onBuildingPreviewChangedPosition(TileLayerRenderSystem.TileNode fromNode, TileLayerRenderSystem.TileNode toNode, BuildingType buildingType) {
		// Don't update route graph when clearing the old preview position; it gets updated once for the new position.
		blockRouteGraphUpdate = true;
		// The old tiles are cleared with the route rebuild blocked, and the new tiles are marked
		// with it allowed, so only one route rebuild and one event happen.
		setAreaBuildingInfo(dummyEntity, fromNode.gridX, fromNode.gridY, buildingType, MapNodeBuildingInfo.BUILDING_PREVIEW, false, true);
		blockRouteGraphUpdate = false;
		setAreaBuildingInfo(dummyEntity, toNode.gridX, toNode.gridY, buildingType, MapNodeBuildingInfo.BUILDING_PREVIEW, true, true);
	}

	public void onBuildingPreviewRemoved(TileLayerRenderSystem.TileNode node, BuildingType buildingType) {
		setAreaBuildingInfo(dummyEntity, node.gridX, node.gridY, buildingType, MapNodeBuildingInfo.BUILDING_PREVIEW, false, true);
	}

	/**
	 * Adapts the grid map to gdx-ai's indexed graph. A node's stored index and its connection list
	 * come straight from the node, and the node count is the map size.
	 */
	private class MapGraph<T extends MapNode> implements IndexedGraph<MapNode> {
		private final ObjectMap<GridPoint2, T> nodes = new ObjectMap<>();
		private int lastNodeIndex = 0;

		@Override
		public int getIndex(MapNode node) {
			return node.getIndex();
		}

		@Override
		public Array<Connection<MapNode>> getConnections(MapNode node) {
			return node.getConnections();
		}

		@Override
		public int getNodeCount() {
			return nodes.size;
		}
	}

	private class BuildingListener implements EntityListener {
		@Override
		public void entityAdded(Entity entity) {
			setAreaBuildingInfo(entity, true);
		}

		@Override
		public void entityRemoved(Entity entity) {
			setAreaBuildingInfo(entity, false);
		}
	}

	public static class ManhattanDistance implements Heuristic<MapNode> {
		@Override
		public float estimate(MapNode node, MapNode endNode) {
			// Counts tile steps with no diagonals. From (2, 3) to (5, 1) the estimate is 3 + 2 =
			// 5. It never exceeds the real cost, because every step costs at least 1.
			return Math.abs(endNode.x - node.x) + Math.abs(endNode.y - node.y);
		}
	}
}
