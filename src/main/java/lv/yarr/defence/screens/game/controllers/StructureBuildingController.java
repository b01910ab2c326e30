/*
 * Places and moves building entities on the tile grid. A single reusable drag session follows the
 * pointer, snaps it to a tile and tints the footprint tiles. It also keeps one preview on the map
 * controller. When dragging ends, the session either moves the dragged entity or builds a new one
 * through the game logic. The result is turned into an engine entity by a type-specific producer.
 * When the exploration level changes, the buildings the selected map reports are given entities as
 * well. The controller must sit in an engine that already holds the world group, tile layer and
 * map controller systems before a session is first obtained.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CollateralCannonData;
import lv.yarr.defence.data.DamageMultiplexerData;
import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.LaserCannonData;
import lv.yarr.defence.data.MultiplexerData;
import lv.yarr.defence.data.ObstacleData;
import lv.yarr.defence.data.RocketCannonData;
import lv.yarr.defence.data.WallData;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.events.BuildDeactivateEvent;
import lv.yarr.defence.screens.game.entities.producers.CannonProducer;
import lv.yarr.defence.screens.game.entities.producers.CollateralCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.DamageMultiplexerProducer;
import lv.yarr.defence.screens.game.entities.producers.FreezeCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.HarvesterProducer;
import lv.yarr.defence.screens.game.entities.producers.LaserCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.MultiplexerProducer;
import lv.yarr.defence.screens.game.entities.producers.ObstacleProducer;
import lv.yarr.defence.screens.game.entities.producers.RocketCannonProducer;
import lv.yarr.defence.screens.game.entities.producers.WallsProducer;
import lv.yarr.defence.screens.game.events.StructureBuildingDragSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroup;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class StructureBuildingController extends EntitySystem implements EventHandler {
    private static final String TAG = StructureBuildingController.class.getSimpleName();

    private final GameContext ctx;
    private BuildingDragSession buildingDragSession;
    /**
     * Scratch vector shared with the session; it holds the converted pointer position during each
     * update.
     */
    private final Vector2 tmpVec2 = new Vector2();

    public StructureBuildingController(GameContext ctx) {
        this.ctx = ctx;
    }

    /**
     * A free build uses price 0, so the game logic charges nothing, and one free build of that
     * type is then consumed from the context data. A paid build evaluates the price first and,
     * once its entity exists, dispatches a deactivate event for it. When the game logic returns
     * null, only an error is logged and no entity is created.
     */
    private void build(int gridX, int gridY, BuildingType buildingType, boolean free) {
        double price = free ? 0 : GameMath.evalPrice(App.inst().getGameData(), buildingType);
        BuildingData data = App.inst().getGameLogic().build(buildingType, gridX, gridY, free, price, false);
        if (data == null) {
            Gdx.app.error(TAG, "You have not enough funds: " + price);
            return;
        }
        if (free) {
            ctx.getData().consumeFreeBuild(buildingType);
        }
        Entity entity = addBuildingEntity(data);
        if (!free) {
            if (entity != null) {
                BuildDeactivateEvent.dispatch(ctx.getEvents(), entity, buildingType, data);
            }
        }
    }

    private void move(Entity entity, int x, int y) {
        App.inst().getGameLogic().move(entity, x, y);
    }

    /**
     * Picks the producer from the building type and casts the data to that producer's data class.
     * The three wall shapes share one producer, and any other type yields null, so nothing is
     * added to the engine. This needs getEngine() to be set, so it only works while the system is
     * in an engine.
     */
    private Entity addBuildingEntity(BuildingData data) {
        Entity entity;
        switch (data.getBuildingType()) {
            case CANNON:
                entity = CannonProducer.create(ctx, (CannonData) data);
                break;
            case FREEZE_CANNON:
                entity = FreezeCannonProducer.create(ctx, (FreezeCannonData) data);
                break;
            case HARVESTER:
                entity = HarvesterProducer.create(ctx, (HarvesterData) data);
                break;
            case MULTIPLEXER:
                entity = MultiplexerProducer.create(ctx, (MultiplexerData) data);
                break;
            case DAMAGE_MULTIPLEXER:
                entity = DamageMultiplexerProducer.create(ctx, (DamageMultiplexerData) data);
                break;
            case COLLATERAL_CANNON:
                entity = CollateralCannonProducer.create(ctx, (CollateralCannonData) data);
                break;
            case LASER_CANNON:
                entity = LaserCannonProducer.create(ctx, (LaserCannonData) data);
                break;
            case ROCKET_CANNON:
                entity = RocketCannonProducer.create(ctx, (RocketCannonData) data);
                break;
            case WALL_2x2:
            case WALL_1x2:
            case WALL_2x1:
                entity = WallsProducer.create(ctx, (WallData) data);
                break;
            case OBSTACLE:
                entity = ObstacleProducer.create(ctx, (ObstacleData) data);
                break;
            default:
                entity = null;
        }

        if (entity != null) {
            getEngine().addEntity(entity);
        }
        return entity;
    }

    /**
     * Listens on the app-wide event manager, not on the context's events, so exploration changes
     * reach this system while it is attached.
     */
    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        App.inst().getEvents().addHandler(this, ExplorationLevelChangedEvent.class);
    }

    /**
     * Dropping the session matters because its constructor caches systems from the engine it was
     * made in; the next obtain call builds a fresh one.
     */
    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        App.inst().getEvents().removeHandler(this);

        buildingDragSession = null;
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Each building the selected map returns from exploreBuildings gets an entity, with no
        // charge and no deactivate event.
        if (info instanceof ExplorationLevelChangedEvent) {
            GameData data = App.inst().getGameData();
            Array<BuildingData> buildingDatas = data.getMapData(data.getSelectedMapType()).exploreBuildings();
            for (BuildingData buildingData : buildingDatas) {
                addBuildingEntity(buildingData);
            }
        }
    }

    /**
     * The session is created lazily and then reused; init resets all of its per-drag state, and
     * each call to init dispatches a START event.
     */
    public BuildingDragSession obtainBuildDragSession(BuildingType buildingType, boolean isFree, GridPoint2 forcedPlace) {
        if (buildingDragSession == null) {
            buildingDragSession = new BuildingDragSession();
        }
        return buildingDragSession.init(buildingType, isFree, forcedPlace);
    }

    public BuildingDragSession obtainMoveDragSession(Entity buildingEntity) {
        if (buildingDragSession == null) {
            buildingDragSession = new BuildingDragSession();
        }
        return buildingDragSession.init(buildingEntity);
    }

    /**
     * With no session yet this logs an error and falls back to WALL_1x2 rather than failing.
     */
    public BuildingType getCurrentBuildingPreviewType() {
        if (buildingDragSession == null) {
            Gdx.app.error(TAG, "Invalid case");
            return BuildingType.WALL_1x2;
        }
        return buildingDragSession.buildingType;
    }

    /**
     * Throws unless a session exists and currently shows a preview, which holds only after an
     * update that ended on an allowed tile.
     */
    public TileLayerRenderSystem.TileNode getCurrentBuildingPreviewTile() {
        if (buildingDragSession == null || buildingDragSession.currentBuildingTile == null) {
            throw new IllegalStateException("Invalid case");
        }
        return buildingDragSession.currentBuildingTile;
    }

    // =====================
    //    Inner types
    // =====================

	public class BuildingDragSession {
        /**
         * Reused across drags; each init overwrites these fields, and movedEntity stays null when
         * the drag builds something new.
         */
        private BuildingType buildingType;
        private boolean isFree;
        private GridArea buildingArea;

        private boolean buildAllowed;
        private final Color allowedHighlight = Color.valueOf("00ff007f");
        private final Color deniedHighlight = Color.valueOf("ff2d31af");
        private final Vector2 targetTileOffset = new Vector2();
        private final GridPoint2 targetTile = new GridPoint2();
        private final Array<TileLayerRenderSystem.TileNode> highlightedNodes = new Array<>();
        private TileLayerRenderSystem.TileNode currentBuildingTile;
        /**
         * When set, that is the only tile an update will allow, regardless of what the map
         * controller would accept.
         */
        private GridPoint2 forcedBuildPosition;
        private Entity movedEntity;
        private final WorldGroup worldGroup;
        private final TileLayerRenderSystem tileLayerRenderSystem;
        private final GameMapController mapController;
        private final float tileSize;

        /**
         * Looks up its collaborators from the outer system's engine, so those systems must already
         * be registered when the first session is obtained.
         */
        public BuildingDragSession() {
            worldGroup = getEngine().getSystem(WorldGroupSystem.class).getWorldGroup();
            tileLayerRenderSystem = getEngine().getSystem(TileLayerRenderSystem.class);
            mapController = getEngine().getSystem(GameMapController.class);
            tileSize = tileLayerRenderSystem.getTileSize();
        }

        /**
         * A move keeps the entity's own building type, is never free and has no forced place.
         */
        public BuildingDragSession init(Entity buildingEntity) {
            BuildingType buildingType = BuildingComponent.get(buildingEntity).getBuildingType();

            return init(buildingType, false, null, buildingEntity);
        }

        public BuildingDragSession init(BuildingType buildingType, boolean isFree, GridPoint2 forcedPlace) {
            return init(buildingType, isFree, forcedPlace, null);
        }

        public BuildingDragSession init(BuildingType buildingType, boolean isFree, GridPoint2 forcedPlace, Entity movedEntity) {
            this.buildingType = buildingType;
            this.isFree = isFree;
            this.forcedBuildPosition = forcedPlace;
            this.movedEntity = movedEntity;

            this.buildingArea = GridArea.resolve(buildingType);
            this.buildAllowed = false;
            this.currentBuildingTile = null;

            // Shifts the pointer's world position before it is mapped to a tile, so the anchor
            // tile depends on the footprint. With a tile size of 64: 1x2 gives (0, 32), 2x1 gives
            // (-32, 0), 2x2 gives (-32, 32) and 3x3 gives (-64, 32). Any other area throws.
            switch (buildingArea) {
                case RECT_1x2: {
                    targetTileOffset.set(0f, tileSize / 2);
                    break;
                }
                case RECT_2x1: {
                    targetTileOffset.set(-tileSize / 2, 0f);
                    break;
                }
                case SQUARE_2x2: {
                    targetTileOffset.set(-tileSize / 2, tileSize / 2);
                    break;
                }
                case SQUARE_3x3: {
                    targetTileOffset.set(-tileSize, tileSize / 2);
                    break;
                }
                default: {
                    throw new IllegalStateException("Unknown area");
                }
            }

            // A forced place that the map controller rejects is discarded after logging, so the
            // drag falls back to free placement.
            if (forcedPlace != null && !mapController.buildAllowed(buildingArea, forcedPlace.x, forcedPlace.y)) {
                Gdx.app.error(TAG, "Forced build position is not allowed: " + forcedPlace);
                forcedBuildPosition = null;
            }

            // START is always sent with allowed set to true, whether or not the drag ends up
            // allowed.
            StructureBuildingDragSessionEvent.dispatch(ctx.getEvents(), StructureBuildingDragSessionEvent.Phase.START, movedEntity, true);

            return this;
        }

        public boolean updateWorldBuildingPosition(Vector2 screenPos) {
            // Resetting and clearing first means that an early return never leaves the previous
            // tiles tinted or a stale allowed flag.
            buildAllowed = false;
            clearHighlight();

            // Pointer coordinates are converted into the world group's local space, then offset,
            // then mapped to a grid tile that is stored in targetTile.
            getWorldPos(tmpVec2, screenPos.x, screenPos.y);
            tmpVec2.add(targetTileOffset);
            targetTile.set(tileLayerRenderSystem.getNodePos(tmpVec2.x, tmpVec2.y));

            TileLayerRenderSystem.TileNode node = tileLayerRenderSystem.getNode(targetTile.x, targetTile.y, true);
            // Off the grid, the preview is removed and the method returns true even though
            // buildAllowed stays false, so finishDragging would not place anything.
            if (node == null) {
                if (currentBuildingTile != null) {
                    mapController.onBuildingPreviewRemoved(currentBuildingTile, buildingType);
                    currentBuildingTile = null;
                }
                return true;
            }

            // When the pointer is still over the tile that already holds the preview, the drag is
            // allowed without asking the map controller again. That tile was accepted when the
            // preview was placed there.
            if (currentBuildingTile != null && currentBuildingTile.gridX == node.gridX && currentBuildingTile.gridY == node.gridY) {
                // Same tile to build
                this.buildAllowed = true;
                addAreaToHighlight();
                highlight(allowedHighlight);
                return true;
            }

            if (forcedBuildPosition != null) {
                this.buildAllowed = (node.gridX == forcedBuildPosition.x && node.gridY == forcedBuildPosition.y);
            } else {
                this.buildAllowed = mapController.buildAllowed(buildingArea, node.gridX, node.gridY);
            }

            addAreaToHighlight();
            highlight(buildAllowed ? allowedHighlight : deniedHighlight);

            // A denied tile removes any existing preview, so the preview only ever sits on an
            // allowed tile.
            if (!buildAllowed) {
                if (currentBuildingTile != null) {
                    mapController.onBuildingPreviewRemoved(currentBuildingTile, buildingType);
                    currentBuildingTile = null;
                }
            }

            if (buildAllowed) {
                // An allowed tile either moves the existing preview to it or, when none exists,
                // adds a new preview there.
                if (currentBuildingTile != null && (currentBuildingTile.gridX != node.gridX || currentBuildingTile.gridY != node.gridY)) {
                    mapController.onBuildingPreviewChangedPosition(currentBuildingTile, node, buildingType);
                    currentBuildingTile = node;
                }
                if (currentBuildingTile == null) {
                    currentBuildingTile = node;
                    mapController.onBuildingPreviewAdded(currentBuildingTile, buildingType);
                }
            }
            return buildAllowed;
        }

        /**
         * The allowed flag and targetTile come from the last update, so the building lands where
         * the preview was last shown. The flag is read before cleanup and the END event are sent,
         * and only then is the move or build carried out and the sound played.
         */
        public boolean finishDragging() {
            boolean allowed = buildAllowed;

            onDraggingFinished(allowed);

            if (allowed) {
                if (movedEntity != null) {
                    StructureBuildingController.this.move(movedEntity, targetTile.x, targetTile.y);
                } else {
                    StructureBuildingController.this.build(targetTile.x, targetTile.y, buildingType, isFree);
                }
                StructureBuildingController.this.ctx.getSounds().playBuildingSnapInPlace();
            }
            return allowed;
        }

        /**
         * Ends the drag without moving or building anything, sending END with allowed set to
         * false.
         */
        public void cancelDragging() {
            onDraggingFinished(false);
        }

        /**
         * Resets every tinted tile and removes the preview before END is dispatched. Handlers of
         * that event therefore see the map without the preview.
         */
        private void onDraggingFinished(boolean allowed) {
            clearHighlight();
            if (currentBuildingTile != null) {
                mapController.onBuildingPreviewRemoved(currentBuildingTile, buildingType);
                currentBuildingTile = null;
            }

            StructureBuildingDragSessionEvent.dispatch(ctx.getEvents(), StructureBuildingDragSessionEvent.Phase.END, movedEntity, allowed);
        }

        /**
         * Footprint points are offsets from targetTile; for a 2x2 area at (5, 7) the points would
         * be added to give tiles around (5, 7). Points that fall off the grid are skipped.
         */
        private void addAreaToHighlight() {
            for (GridPoint2 point : buildingArea.getPoints()) {
                addToHighlightIfExist(targetTile.x + point.x, targetTile.y + point.y);
            }
        }

        private void addToHighlightIfExist(int x, int y) {
            TileLayerRenderSystem.TileNode node = tileLayerRenderSystem.getNode(x, y, true);
            if (node != null) {
                highlightedNodes.add(node);
            }
        }

        private void highlight(Color color) {
            for (TileLayerRenderSystem.TileNode node : highlightedNodes) {
                node.setColor(color);
            }
        }
        /**
         * Tiles go back to white and the list empties, so the next highlight only tints the
         * current footprint.
         */
        private void clearHighlight() {
            for (TileLayerRenderSystem.TileNode node : highlightedNodes) {
                node.setColor(Color.WHITE);
            }
            highlightedNodes.clear();
        }

        /**
         * Writes into vec and returns what screenToLocalCoordinates returns, without allocating.
         */
        private Vector2 getWorldPos(Vector2 vec, float screenX, float screenY) {
            return worldGroup.screenToLocalCoordinates(vec.set(screenX, screenY));
        }

        /**
         * Returns the live instance, which the next update overwrites, so callers should copy it
         * if they keep it.
         */
        public GridPoint2 getTargetTile() {
            return targetTile;
        }
    }
}
