/*
 * Marks every not-yet-explored land on the selected map with a marker entity built from the
 * "locked-land" LML template. Each marker carries a title, a land number and a stroke line of
 * repeated atlas regions drawn along the land's upper edge. Setup is deferred by two posted
 * runnables, and the system stays non-processing unless setup creates markers. Each exploration
 * level change removes the marker at the front of the list, which belongs to the lowest-indexed
 * unexplored land.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.lml.CommonLmlParser;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.action.ActionContainer;

import lv.yarr.defence.App;
import lv.yarr.defence.data.LandData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.systems.LmlParserSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class LockedLandsController extends EntitySystem implements EventHandler {
	private final GameContext ctx;
	/**
	 * Markers are in land order from the first unexplored land, so index 0 belongs to the next
	 * land to explore.
	 */
	private final Array<LockedLandViewController> viewControllers = new Array<>();
	private TextureAtlas.AtlasRegion strokeRegion;

	/**
	 * Horizontal stroke range shared by every marker; only the vertical position differs per land.
	 */
	private float strokeStartX, strokeEndX;
	/**
	 * Step between stroke copies: the region width plus a 10-unit gap.
	 */
	private float strokeStep;
	private final Vector2 tmpVec = new Vector2();

	private TileLayerRenderSystem tileLayerRenderSystem;

	public LockedLandsController(GameContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public void addedToEngine(final Engine engine) {
		super.addedToEngine(engine);
		// Stays off if init returns early because the map is at its maximum playable height.
		setProcessing(false);

		// The nested postRunnable delays init by two posted-runnable rounds, so it runs on a later
		// frame than this call.
		Gdx.app.postRunnable(new Runnable() {
			@Override public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override public void run() {
						init();
					}
				});
			}
		});

		// Registered at once, so an exploration event before init finds an empty list and removes
		// nothing.
		App.inst().getEvents().addHandler(this, ExplorationLevelChangedEvent.class);
	}

	@Override
	public void handle(EventInfo info, EventParams params) {
		if (info instanceof ExplorationLevelChangedEvent) {
			// Remove the First Locked Land (if present).
			if (viewControllers.size > 0) {
				// Each event removes exactly one marker, the one for the lowest-indexed locked
				// land.
				LockedLandViewController lockedVC = viewControllers.removeIndex(0);
				// The marker entity is removed from the engine as well as from the list, taking
				// its stroke line with it.
				ctx.getEngine().removeEntity(lockedVC.entity);
			}
		}
	}

	@Override
	public void removedFromEngine(Engine engine) {
		super.removedFromEngine(engine);
		App.inst().getEvents().removeHandler(this);
	}

	private void drawStroke(Batch batch, float parentAlpha, float y) {
		// Copies start at strokeStartX while x stays below strokeEndX; with start 0, end 100 and
		// step 30 they are drawn at 0, 30, 60 and 90, so the last copy can reach past the end.
		for (float x = strokeStartX; x < strokeEndX; x += strokeStep) {
			batch.draw(strokeRegion, x, y);
		}
	}

	private void init() {
		MapData mapData = ctx.getData().getSelectedMapData();
		Array<LandData> landsData = mapData.getLandsData();

		// At maximum playable height no markers are made and processing stays off.
		if (mapData.getTileLayerData().isMaxPlayableHeight()) return;
		setProcessing(true);

		// The stroke region name is prefixed with the map type's resources prefix.
		strokeRegion = DrawableUtils.getRegion(ctx, "game", mapData.getType().resourcesPrefix + "locked-land-stroke");
		tileLayerRenderSystem = getEngine().getSystem(TileLayerRenderSystem.class);

		// Lands with an index below the exploration level count as explored, so markers start at
		// that index.
		int exploredLands = mapData.getExplorationLvl();
		// This is the x of the left edge of tile (0, 0); multiplied by PPU it becomes the stroke's
		// left padding.
		float tileSize = tileLayerRenderSystem.getTileWorldPos(0, 0, Align.left).x;
		// The stroke spans 14 tiles, scaled by PPU.
		float strokeLineLength = tileLayerRenderSystem.getTileSize() * 14f * WorldStageSystem.PPU;
		float strokeHorizPadding = tileSize * WorldStageSystem.PPU;
		for (int i = exploredLands; i < landsData.size; i++) {
			LandData landData = landsData.get(i);
			// landNumber is 1-based, so the land at index 2 shows number 3.
			LockedLandViewController lockedVC = new LockedLandViewController(landData, strokeHorizPadding, strokeLineLength, i + 1);
			viewControllers.add(lockedVC);
		}
		strokeStartX = strokeHorizPadding;
		strokeEndX = strokeStartX + strokeLineLength;
		strokeStep = strokeRegion.getRegionWidth() + 10;
	}

	private class LockedLandViewController implements ActionContainer {
		/**
		 * Owned by this marker; handle removes it from the engine.
		 */
		private Entity entity;
		/**
		 * Filled in by processLmlFieldAnnotations from the actor the template creates.
		 */
		@LmlActor StrokeLine strokeLine;
		/**
		 * Stroke height in strokeLine's local coordinates, computed once at construction.
		 */
		float strokeY;

		public LockedLandViewController(LandData landData, float xPad, float landsWidth, int landNumber) {
			LmlParser parser = ctx.getSystem(LmlParserSystem.class).getParser();
			LmlData parserData = parser.getData();
			// Registered under the class's simple name so the template can call createStrokeLine,
			// then removed at the end so the next marker registers its own instance under the same
			// name.
			parserData.addActionContainer(LockedLandViewController.class.getSimpleName(), this);
			parserData.addArgument("xPad", xPad);
			parserData.addArgument("landsWidth", landsWidth);
			parserData.addArgument("landNumber", String.valueOf(landNumber));
			// A land with a spawn gets the boss title.
			parserData.addArgument("landTitle", landData.hasSpawn() ? "- BOSS -" : "- Land -");

			int landFromHeight = landData.getStartingHeight();
			// The marker sits 1.5 tiles below the centre of the land's starting row.
			float lineY = tileLayerRenderSystem.getTileWorldPos(0, landFromHeight, Align.center).y - (tileLayerRenderSystem.getTileSize() * 1.5f);

			entity = ctx.getEngine().createEntity();
			DrawableUtils.initLml(ctx, entity, "locked-land");

			((CommonLmlParser) parser).processLmlFieldAnnotations(this);

			PositionOriginComponent.get(entity).setOrigin(Align.center);
			PositionComponent.get(entity).set(0, lineY);
			RenderLayerComponent.get(entity).setLayer(RenderLayers.LOCKED_LAND);

			ctx.getEngine().addEntity(entity);

			// Top edge of the land's highest row, converted from world-group coordinates through
			// stage coordinates into strokeLine's local space.
			float landUpperPos = tileLayerRenderSystem.getTileWorldPos(0, landFromHeight + landData.getHeight(), Align.top).y;
			ctx.getEngine().getSystem(WorldGroupSystem.class).getWorldGroup().localToStageCoordinates(tmpVec.set(0, landUpperPos));
			strokeLine.stageToLocalCoordinates(tmpVec);
			// The region height is subtracted so the stroke hangs just below the land's top edge.
			strokeY = tmpVec.y - strokeRegion.getRegionHeight();

			parserData.removeActionContainer(LockedLandViewController.class.getSimpleName());
		}

		@LmlAction StrokeLine createStrokeLine() {
			return new StrokeLine();
		}

		private class StrokeLine extends Actor {
			@Override public void draw(Batch batch, float parentAlpha) {
				// Uses the shared x range with this marker's own strokeY.
				drawStroke(batch, parentAlpha, strokeY);
			}
		}
	}

}
