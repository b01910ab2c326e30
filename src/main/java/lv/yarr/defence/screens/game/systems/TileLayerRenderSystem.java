/*
 * Builds and draws the map's ground tiles as a checkerboard grid read from the selected map's
 * TileLayerData, along with decorative water waves around the grid and pit waves inside pits. When
 * the system is added to an engine, it first derives the tile size and the grid origin, then
 * creates the tile nodes, the lock entity, the unlock controller, the exploration event handlers
 * and the actor entities that draw the node arrays every frame. Exploration events restyle
 * existing rows, add nodes for new rows and move the lock. Public queries convert between world
 * coordinates and grid cells through the shared origin and tile size.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.PitData;
import lv.yarr.defence.data.TileData;
import lv.yarr.defence.data.TileLayerData;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.events.TileLayerDataExploredEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.controllers.hud.UnlockLandsController;
import lv.yarr.defence.systems.PromoSystem;
import lv.yarr.defence.utils.SafeInsets;

public class TileLayerRenderSystem extends EntitySystem implements EventHandler {

	/**
	 * Column and row counts, together with the field size in world units, fix the tile origin;
	 * startX centres 14 columns within FIELD_WIDTH, so with a tileSize of 4 it is (58 - 56) / 2 =
	 * 1.
	 */
	private static final int FIELD_HOR_TILES_AMOUNT = 14;
	private static final int FIELD_VERT_TILES_AMOUNT = 18;

	private static final float FIELD_WIDTH = 58f;
	private static final float FIELD_HEIGHT = 103.111115f;

	private final GameContext ctx;

	/**
	 * Row count captured from the tile data when the system is added; onExplore creates new nodes
	 * only for rows at or beyond this value.
	 */
	private int fullHeight;
	/**
	 * World bottom-left corner of tile (0, 0); each higher row index is placed one tileSize lower,
	 * since posY = startY - tileSize * y.
	 */
	private float startX, startY;
	private float tileSize;

	private UnlockLandsController unlockLandsController;

	private TileLayerData tileLayerData;

	/**
	 * Keys are compared by value, which lets lookups reuse tmpGridPoint; nodes keeps creation
	 * order, and draw follows that order.
	 */
	private final ObjectMap<GridPoint2, TileNode> nodeIndex = new ObjectMap<>();
	private final Array<TileNode> nodes = new Array<>();
	private final Array<WaveTileNode> waterWaveNodes = new Array<>();
	private final Array<WaveTileNode> pitWaveNodes = new Array<>();

	/**
	 * Shared results of getTileWorldPos and getNodePos, overwritten by the next call; callers must
	 * copy them to keep them.
	 */
	private final GridPoint2 tmpGridPoint = new GridPoint2();
	private final Vector2 tmpVec2 = new Vector2();

	private Entity lock;

	public TileLayerRenderSystem(GameContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);

		TextureRegion region = DrawableUtils.getRegion(ctx, "game", TileStyle.LIGHT.evalRegionName(ctx));
		// Tile size is the pixel width of the LIGHT region converted to world units, so every tile
		// style is drawn at this size.
		tileSize = region.getRegionWidth() * WorldStageSystem.UPP;
		startX = (FIELD_WIDTH - (tileSize * FIELD_HOR_TILES_AMOUNT)) / 2f;

		WorldStageSystem worldStageSystem = engine.getSystem(WorldStageSystem.class);
		float worldHeight = worldStageSystem.getStage().getViewport().getWorldHeight();
		float camExtraOffset = 0;
		// When a banner is requested, the field is moved down further by the camera's bottom safe
		// inset.
		if (ctx.getSystem(PromoSystem.class).bannerRequestedOrWillBe()) {
			camExtraOffset = -SafeInsets.getInstance().getBottomPad(engine.getSystem(WorldStageSystem.class).getStage().getCamera());
		}
		float centerOffset = -31.25f - SafeInsets.getInstance().getTopPad(engine.getSystem(WorldStageSystem.class).getStage().getCamera()) + camExtraOffset;
		// worldHeight - (worldHeight - FIELD_HEIGHT) / 2 is the top edge of a FIELD_HEIGHT band
		// centred vertically, then shifted by centerOffset; with worldHeight 120 this gives 120 -
		// 8.44 = 111.56 before the offset.
		startY = worldHeight - (worldHeight - FIELD_HEIGHT) * 0.5f + centerOffset;

		tileLayerData = ctx.getData().getSelectedMapData().getTileLayerData();
		fullHeight = tileLayerData.getFullHeight();

		// Creating tiles
		{
			int xOffset;
			for (int y = 0; y < fullHeight; y++) {
				// xOffset starts at the row's parity and rises by one per column, so styles
				// alternate along each row and between rows; row 1 starts DARK, row 0 starts
				// LIGHT.
				xOffset = y % 2;
				for (int x = 0; x < tileLayerData.getWidth(); x++, xOffset++) {
					createTileNode(xOffset, x, y);
				}
			}
		}
		// Creating lock icon node
		lock = engine.createEntity();
		// The lock's region and position are set before it is added to the engine.
		DrawableUtils.initRegion(ctx, lock, "game", "lock");
		updateLockPos();
		engine.addEntity(lock);

		// Creating land unlocking controller
		unlockLandsController = new UnlockLandsController(ctx, startX, startY, tileSize, tileLayerData);

		// Refresh camera render area bounds (limits)
		refreshCamBounds(centerOffset);

		// Registered only after the nodes, lock and controller exist, since both handled events
		// use them.
		App.inst().getEvents().addHandler(this, TileLayerDataExploredEvent.class, ExplorationLevelChangedEvent.class);

		// adding terrain tiles layer actor
		Entity tileLayerEntity = ctx.getEngine().createEntity();
		DrawableUtils.initActor(ctx, tileLayerEntity, new TileLayerActor());
		RenderLayerComponent.get(tileLayerEntity).setLayer(RenderLayers.MAP);
		ctx.getEngine().addEntity(tileLayerEntity);

		// Creating wave tiles
		{
			// Wave nodes fill a margin of 6 rows and 8 columns around the grid.
			int outerOffset = 6;
			for (int y = -outerOffset; y < fullHeight + outerOffset; y++) {
				for (int x = -8; x < tileLayerData.getWidth() + 8; x++) {
					// Do not render tiles inside the main tile boundaries
					if (x >= 0 && x < tileLayerData.getWidth() && y >= 0 && y < fullHeight) {
						continue;
					}
					// Only every second tile in each direction gets a wave node
					if (x % 2 != 0 || y % 2 != 0) {
						continue;
					}
					// Only even x values get here: x % 4 is 0 or ±2, so every other sampled column
					// is shifted half a tile down; Java keeps the sign, so -2 % 4 = -2 counts as
					// shifted and -4 does not.
					boolean shift = !(x % 4 == 0);
					float yShift = shift ? 0.5f : 0;
					// Staggers alternating sampled rows horizontally, for example y = 2 gives +0.5
					// tiles and y = -2 gives -0.5.
					float xShift = y % 4 * 0.25f;
					WaveTileNode tileNode = createWaveTileNode(waterWaveNodes, x + xShift, y + yShift, y, shift);
					// Water waves stay visible; only pit waves are toggled in
					// refreshPitWavesVisibility.
					tileNode.setVisible(true);
				}
			}

			for (PitData pit : tileLayerData.getPits()) {
				// This local shadows the startY field inside the loop; createWaveTileNode still
				// reads the field.
				int startY = pit.startY;
				for (GridPoint2 coord : pit.getTiles()) {
					int x = coord.x;
					int y = coord.y;
					// Samples even columns and every second row counted from the pit's own start
					// row.
					if (x % 2 != 0 || (y - startY) % 2 != 0) {
						continue;
					}
					// The right neighbour and the row at y + 1 must also be pits, because each
					// wave node is drawn across more than one tile.
					if (!tileLayerData.getTile(x + 1, y).isPit() || !tileLayerData.getTile(x, y + 1).isPit()) {
						continue;
					}

					boolean shift = !(x % 4 == 0);
					float yShift = shift ? 0.5f : 0.15f;
					float xShift = y % 4 * 0.08f - 0.12f;
					createWaveTileNode(pitWaveNodes, x + xShift, y + yShift, y, shift);
				}
			}
			// Sets the pit wave nodes' visibility from the current playable height.
			refreshPitWavesVisibility();

			Entity waterWaveEntity = ctx.getEngine().createEntity();
			DrawableUtils.initActor(ctx, waterWaveEntity, new WaveTileLayerActor(waterWaveNodes));
			RenderLayerComponent.get(waterWaveEntity).setLayer(RenderLayers.MAP_WATER_WAVES);
			ctx.getEngine().addEntity(waterWaveEntity);

			Entity pitWaveEntity = ctx.getEngine().createEntity();
			DrawableUtils.initActor(ctx, pitWaveEntity, new WaveTileLayerActor(pitWaveNodes));
			RenderLayerComponent.get(pitWaveEntity).setLayer(RenderLayers.MAP_PIT_WAVES);
			ctx.getEngine().addEntity(pitWaveEntity);
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		// Advances the unlock controller once per engine update.
		unlockLandsController.update(deltaTime);
	}

	@Override
	public void handle(EventInfo event, EventParams params) {
		if (event instanceof TileLayerDataExploredEvent) {
			onExplore((TileLayerDataExploredEvent) event);
		} else if (event instanceof ExplorationLevelChangedEvent) {
			updateLockPos();
		}
	}

	public UnlockLandsController getUnlockLandsController() {
		return unlockLandsController;
	}

	private void onExplore(TileLayerDataExploredEvent event) {
		int xOffset;
		// Rows from fromY up to the data's current height are visited; rows that already have
		// nodes are restyled, because unlocking changes locked styles and pit neighbour shapes.
		for (int y = event.getFromY(); y < tileLayerData.getHeight(); y++) {
			xOffset = y % 2;
			for (int x = 0; x < tileLayerData.getWidth(); x++, xOffset++) {
				if (y >= fullHeight) {
					createTileNode(xOffset, x, y);
				} else {
					TileNode tileNode = getNode(x, y);
					tileNode.changeStyle(resolveTileStyle(tileLayerData, tileLayerData.getTile(x, y), x, y, xOffset));
				}
			}
		}

		// Exploration can change the playable height, so pit wave visibility is recomputed before
		// the controller is notified.
		refreshPitWavesVisibility();
		unlockLandsController.onExplore();
	}


	private void createTileNode(int xOffset, int x, int y) {
		TileData tileData = tileLayerData.getTile(x, y);
		TileStyle tileStyle = resolveTileStyle(tileLayerData, tileData, x, y, xOffset);
		TileStyle bottomLayerStyle = resolveBottomLayerTileStyle(xOffset);

		float posX = startX + tileSize * x;
		float posY = startY - tileSize * y;

		TileNode tileNode = new TileNode(ctx, tileStyle, bottomLayerStyle, x, y, posX, posY);
		// A new key is allocated for each node, because tmpGridPoint is reused for every lookup.
		nodeIndex.put(new GridPoint2(x, y), tileNode);
		nodes.add(tileNode);
	}

	private WaveTileNode createWaveTileNode(Array<WaveTileNode> target, float x, float y, int tileY, boolean inverseStyle) {
		float posX = startX + tileSize * x;
		float posY = startY - tileSize * y;
		WaveTileNode tileNode = new WaveTileNode(posX, posY, tileY, inverseStyle);
		target.add(tileNode);
		return tileNode;
	}

	private void refreshPitWavesVisibility() {
		// Update pit waves visibility according to the playable heights
		for (WaveTileNode node : pitWaveNodes) {
			// With a playable height of 10, pit waves on rows 0 to 8 are shown.
			node.setVisible(node.tileY < tileLayerData.getPlayableHeight() - 1);
		}
	}

	@Override
	public void removedFromEngine(Engine engine) {
		super.removedFromEngine(engine);
		// Unregisters the handler and disposes the controller, so no events arrive after removal.
		App.inst().getEvents().removeHandler(this);
		unlockLandsController.dispose();
	}

	/**
	 * Base point is the tile's bottom-left corner; the right and top bits add a full tile, and
	 * having neither side bit adds half. With startX 1 and tileSize 4, column 2 gives 9 (left), 11
	 * (centre) or 13 (right).
	 */
	public Vector2 getTileWorldPos(float x, float y, int hAlign) {
		float worldX = startX + x * tileSize;
		if ((hAlign & Align.right) != 0) {
			worldX += tileSize;
		} else if ((hAlign & Align.left) == 0) {
			worldX += tileSize / 2;
		}
		float worldY = startY - y * tileSize;
		if ((hAlign & Align.top) != 0) {
			worldY += tileSize;
		} else if ((hAlign & Align.bottom) == 0) {
			worldY += tileSize / 2;
		}
		return tmpVec2.set(worldX, worldY);
	}

	public GridPoint2 getNodePos(float x, float y) {
		// Inverse of the node placement: tile row r spans startY - r*ts to startY - r*ts + ts;
		// with startY 100, ts 4 and world y 97, (104 - 97) / 4 = 1.75, which floors to row 1.
		int nodeX = MathUtils.floor((x - startX) / tileSize);
		int nodeY = MathUtils.floor((startY + tileSize - y) / tileSize);
		return tmpGridPoint.set(nodeX, nodeY);
	}

	/**
	 * @param coord World position inside the node that you want to find.
	 */
	public TileNode getNode(Vector2 coord) {
		return getNode(coord.x, coord.y);
	}

	/**
	 * @param x World X coordinate inside the node that you want to find.
	 * @param y World Y coordinate inside the node that you want to find.
	 */
	public TileNode getNode(float x, float y) {
		GridPoint2 coord = getNodePos(x, y);
		// Passes ignoreBounds, so a world point off the map yields null instead of throwing.
		return getNode(coord.x, coord.y, true);
	}

	/**
	 * @param x The tile X coordinate i.e. the X offset of a tile (including shift of the whole tile system)
	 *        from its start point.
	 * @param y The tile Y coordinate i.e. the Y offset of a tile (including shift of the whole tile system)
	 *        from its start point.
	 */
	public TileNode getNode(int x, int y) {
		return getNode(x, y, false);
	}

	/**
	 * Bounds come from the data's live full height; outside them, the call returns null or throws
	 * depending on ignoreBounds, and inside them the index may still return null for a row with no
	 * node.
	 */
	public TileNode getNode(int x, int y, boolean ignoreBounds) {
		if (insideMap(x, y)) {
			return nodeIndex.get(tmpGridPoint.set(x, y));
		} else if (ignoreBounds) {
			return null;
		} else {
			throw new IllegalStateException("Tile " + x + ":" + y + " is not exist");
		}
	}

	public float getTileSize() {
		return tileSize;
	}

	private void refreshCamBounds(float centerOffset) {
		WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
		// Passes 0 and the grid height in world units minus centerOffset as the camera bounds.
		cameraSystem.setBounds(0, 0 + tileSize * tileLayerData.getFullHeight() - centerOffset);
	}

	private void updateLockPos() {
		MapData mapData = ctx.getData().getSelectedMapData();

		// The lock is hidden once the maximum playable height is reached.
		if (mapData.getTileLayerData().isMaxPlayableHeight()) {
			VisibilityComponent.get(lock).setVisible(false);
		} else {
			VisibilityComponent.get(lock).setVisible(true);
			// Calculate lock offset
			float lockTileYOffset = 0.75f;
			if (!tileLayerData.isMaxPlayableHeight()) {
				lockTileYOffset += mapData.getNextLandData().getHeight();
			}
			PositionComponent.get(lock).set(
					startX + tileSize * tileLayerData.getWidth() / 2,
					startY - tileSize * (tileLayerData.getPlayableHeight() + lockTileYOffset));
		}
	}

	private boolean insideMap(int x, int y) {
		return x >= 0 && x < tileLayerData.getWidth() && y >= 0 && y < tileLayerData.getFullHeight();
	}

	private TileStyle resolveTileStyle(TileLayerData tileLayerData, TileData tileData, int x, int y, int xOffset) {
		// Locked tiles keep the light/dark checkerboard, using their own locked regions.
		if (tileData.isLocked()) { // Resolving locked tile
			return ((xOffset % 2 == 0) ? TileStyle.LOCKED_LIGHT : TileStyle.LOCKED_DARK);
		} else if (tileData.isPit()) { // Calculating type of a pit tile by its neighbors
			boolean left = isPit(tileLayerData, x - 1, y);
			boolean right = isPit(tileLayerData, x + 1, y);
			boolean top = isPit(tileLayerData, x, y + 1);
			boolean bottom = isPit(tileLayerData, x, y - 1);
			// Packs the neighbours as left = 8, right = 4, top = 2, bottom = 1, where top is row y
			// + 1; a pit with land only on its left gives 0111 = 7, which maps to PIT_OUT_L.
			int aroundBits = (toInt(left) << 3)
					+ (toInt(right) << 2)
					+ (toInt(top) << 1)
					+ (toInt(bottom));

			switch (aroundBits) {
				case 15: // 1111 - no land around
					return TileStyle.PIT_INNER;
				case 7: // 0111
					return TileStyle.PIT_OUT_L;
				case 11: // 1011
					return TileStyle.PIT_OUT_R;
				case 14: // 1110
					return TileStyle.PIT_OUT_T;
				case 13: // 1101
					return TileStyle.PIT_OUT_B;
				case 6: // 0110
					return TileStyle.PIT_OUT_LT;
				case 10: // 1010
					return TileStyle.PIT_OUT_RT;
				case 9: // 1001
					return TileStyle.PIT_OUT_RB;
				case 5: // 0101
					return TileStyle.PIT_OUT_LB;
				// Any other neighbour pattern, such as land on both the left and the right (0011 =
				// 3), has no style and fails.
				default:
					throw new IllegalStateException("Invalid pit data in map for x: " + x + " and y: " + y);
			}
		} else { // Resolving regular land
			return resolveBottomLayerTileStyle(xOffset);
		}
	}

	/**
	 * Plain land follows the checkerboard parity, which also picks the land drawn under pit corner
	 * tiles.
	 */
	private TileStyle resolveBottomLayerTileStyle(int xOffset) {
		return ((xOffset % 2 == 0) ? TileStyle.LIGHT : TileStyle.DARK);
	}

	private boolean isPit(TileLayerData tileLayerData, int x, int y) {
		// Tiles outside the data count as not pits, so edge pits treat the map border as land.
		return tileLayerData.tileExist(x, y) && tileLayerData.getTile(x, y).isPit();
	}

	private int toInt(boolean value) {
		return value ? 1 : 0;
	}

	private class TileLayerActor extends Actor {
		@SuppressWarnings("unused") private final String TAG = TileLayerActor.class.getSimpleName();

		/**
		 * Regions for every style are looked up once, so draw only does map reads.
		 */
		private final ObjectMap<TileStyle, TextureRegion> regions = new ObjectMap<>();

		private final Rectangle camBounds = new Rectangle();
		private final WorldCameraSystem cameraSystem;

		public TileLayerActor() {
			cameraSystem = ctx.getSystem(WorldCameraSystem.class);

			// Gather regions
			for (TileStyle style : TileStyle.values()) {
				regions.put(style, DrawableUtils.getRegion(ctx, "game", style.evalRegionName(ctx)));
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// Bounds are fetched on every draw, so culling follows camera movement.
			cameraSystem.getBounds(camBounds);

			for (int i = 0; i < nodes.size; i++) {
				TileNode tileNode = nodes.get(i);
				// Skipping tiles out of cam bounds.
				if ((tileNode.y < camBounds.y - 10) || (tileNode.y > camBounds.y + camBounds.height)) {
					continue;
				}

				Color color = tileNode.color;
				// Each tile's own tint is multiplied by the parent alpha.
				batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
				// Corner pit tiles first draw the plain land style, then the pit region on top of
				// it.
				if (tileNode.needToDrawBottomLayer) {
					batch.draw(regions.get(tileNode.bottomLayerTileStyle), tileNode.x, tileNode.y, tileSize, tileSize);
				}

				batch.draw(regions.get(tileNode.tileStyle), tileNode.x, tileNode.y, tileSize, tileSize);
			}
		}
	}

	private class WaveTileLayerActor extends Actor {
		@SuppressWarnings("unused") private final String TAG = WaveTileLayerActor.class.getSimpleName();

		private final Color color = new Color(Color.WHITE);
		private final Rectangle camBounds = new Rectangle();

		private final Array<WaveTileNode> nodes;

		private final WorldCameraSystem cameraSystem;
		private final TextureRegion region;

		public WaveTileLayerActor(Array<WaveTileNode> nodes) {
			this.nodes = nodes;
			cameraSystem = ctx.getSystem(WorldCameraSystem.class);
			region = DrawableUtils.getRegion(ctx, "game", ctx.getData().getSelectedMapType().resourcesPrefix + "tile-water-wave");
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			cameraSystem.getBounds(camBounds);

			// All waves share one white tint, so the colour is set once before the loop.
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

			for (int i = 0; i < nodes.size; i++) {
				WaveTileNode tileNode = nodes.get(i);
				if (!tileNode.isVisible()) continue;

				// Skipping tiles out of cam bounds.
				if ((tileNode.y < camBounds.y - 10) || (tileNode.y > camBounds.y + camBounds.height)) {
					continue;
				}

				// Each wave node draws three regions, half a tile apart horizontally, in a zigzag;
				// inverse nodes drop the outer two by half a tile, while normal nodes drop the
				// middle one.
				if (tileNode.inverseStyle) {
					batch.draw(region, tileNode.x, tileNode.y - tileSize * 0.5f, tileSize, tileSize);
					batch.draw(region, tileNode.x + tileSize * 0.5f, tileNode.y, tileSize, tileSize);
					batch.draw(region, tileNode.x + tileSize * 1.0f, tileNode.y - tileSize * 0.5f, tileSize, tileSize);
				} else {
					batch.draw(region, tileNode.x, tileNode.y, tileSize, tileSize);
					batch.draw(region, tileNode.x + tileSize * 0.5f, tileNode.y - tileSize * 0.5f, tileSize, tileSize);
					batch.draw(region, tileNode.x + tileSize * 1.0f, tileNode.y, tileSize, tileSize);
				}
			}
		}
	}

	/**
	 * Grid cell and world bottom-left corner of one ground tile; only its style and tint can
	 * change after construction.
	 */
	public static class TileNode {
		private final GameContext ctx;

		private TileStyle tileStyle;
		private final TileStyle bottomLayerTileStyle;
		private final Color color = new Color(Color.WHITE);

		/**
		 * Public flag read by the draw loop; it is recomputed on every style change and is true
		 * only for the four diagonal corner pit styles.
		 */
		public boolean needToDrawBottomLayer;

		public final int gridX;
		public final int gridY;
		public final float x;
		public final float y;

		public TileNode(GameContext ctx, TileStyle tileStyle, TileStyle bottomLayerTileStyle, int gridX, int gridY, float x, float y) {
			this.ctx = ctx;
			this.tileStyle = tileStyle;
			this.bottomLayerTileStyle = bottomLayerTileStyle;
			this.gridX = gridX;
			this.gridY = gridY;
			this.x = x;
			this.y = y;

			refreshNeedToDrawBottomLayer();
		}

		public void changeStyle(TileStyle style) {
			this.tileStyle = style;
			refreshNeedToDrawBottomLayer();
		}

		/**
		 * Copies the given colour's components into the node's own Color.
		 */
		public void setColor(Color color) {
			this.color.set(color);
		}

		private void refreshNeedToDrawBottomLayer() {
			needToDrawBottomLayer =
					tileStyle == TileStyle.PIT_OUT_LB ||
					tileStyle == TileStyle.PIT_OUT_LT ||
					tileStyle == TileStyle.PIT_OUT_RB ||
					tileStyle == TileStyle.PIT_OUT_RT;
		}
	}

	/**
	 * Position and zigzag orientation of one wave node; tileY is the grid row used to decide pit
	 * wave visibility.
	 */
	public static class WaveTileNode {
		public final float x;
		public final float y;
		public final int tileY;
		public final boolean inverseStyle;

		private boolean visible;

		public WaveTileNode(float x, float y, int tileY, boolean inverseStyle) {
			this.x = x;
			this.y = y;
			this.tileY = tileY;
			this.inverseStyle = inverseStyle;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isVisible() {
			return visible;
		}
	}

	/**
	 * Each style names a texture region, resolved by adding the selected map type's resource
	 * prefix.
	 */
	private enum TileStyle {
		LIGHT("tile0"),
		DARK("tile1"),

		LOCKED_LIGHT("tile-locked0"),
		LOCKED_DARK("tile-locked1"),

		PIT_INNER("tile-pit-inner"),
		PIT_OUT_B("tile-pit-out-b"),
		PIT_OUT_RB("tile-pit-out-rb"),
		PIT_OUT_R("tile-pit-out-r"),
		PIT_OUT_RT("tile-pit-out-rt"),
		PIT_OUT_T("tile-pit-out-t"),
		PIT_OUT_LT("tile-pit-out-lt"),
		PIT_OUT_L("tile-pit-out-l"),
		PIT_OUT_LB("tile-pit-out-lb");

		private final String regionName;

		TileStyle(String regionName) {
			this.regionName = regionName;
		}

		public String evalRegionName(GameContext ctx) {
			return ctx.getData().getSelectedMapType().resourcesPrefix + regionName;
		}
	}
}
