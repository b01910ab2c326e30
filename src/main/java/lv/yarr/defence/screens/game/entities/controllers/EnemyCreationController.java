/*
 * Spawns enemy entities when a SpawnEnemiesEvent arrives and tracks the tile row they appear on.
 * The row is recomputed when the system is added and whenever the spawn kill count or the
 * exploration level changes. It is one row above the playable height, or, while
 * EnemySpawnController reports an active spawn, two rows above the starting height of the map's
 * next spawn land. Each recompute dispatches EnemySpawnLocationChangedEvent. A single enemy goes
 * to column spawnX on that row, while larger groups draw distinct random tiles from a base-spawn
 * pattern or a common row.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.LandData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.TileLayerData;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.events.EnemySpawnLocationChangedEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.defence.screens.game.entities.producers.EnemyProducer;

public class EnemyCreationController extends EntitySystem implements EventHandler {
	public static final int COMMON_SPAWN_OFFSET_Y = 2;

	public static final int spawnX = 7;
	private int spawnY;

	private final GameContext ctx;
	private final Array<GridPoint2> commonSpawnPoints = new Array<>();
	private final Array<GridPoint2> baseSpawnPoints = new Array<>();

	private TileLayerData tileLayerData;

	public EnemyCreationController(GameContext ctx) {
		this.ctx = ctx;
		// The engine skips this system's update, so all of its work happens in the event handlers.
		setProcessing(false);
		// The tile layer of the selected map is captured once here, and every later refresh reads
		// that same layer.
		tileLayerData = ctx.getData().getSelectedMapData().getTileLayerData();
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);

		App.inst().getEvents().addHandler(this,
				EnemySpawnsKilledAmountChangedEvent.class,
				ExplorationLevelChangedEvent.class);
		ctx.getEvents().addHandler(this,
				SpawnEnemiesEvent.class);

		// Computing the row now gives spawnY a value before the first SpawnEnemiesEvent.
		// EnemySpawnController must already be reachable through the context at this point.
		refreshSpawnLocation();
	}

	@Override
	public void handle(EventInfo e, EventParams p) {
		if (e instanceof SpawnEnemiesEvent) {
			spawnEnemies((SpawnEnemiesEvent) e);

		} else if (e instanceof EnemySpawnsKilledAmountChangedEvent) {
			refreshSpawnLocation();
		} else if (e instanceof ExplorationLevelChangedEvent) {
			refreshSpawnLocation();
		}
	}

	public int getSpawnTileX() {
		return spawnX;
	}
	public int getSpawnTileY() {
		return spawnY;
	}

	private void refreshSpawnLocation() {
		// This is the fallback row; for example, a playable height of 20 gives row 21.
		spawnY = tileLayerData.getPlayableHeight() + 1;

		EnemySpawnController spawnController = ctx.getSystem(EnemySpawnController.class);
		if (spawnController.isSpawnActive()) {
			MapData mapData = ctx.getData().getSelectedMapData();
			LandData spawnLand = mapData.getLandsData().get(mapData.getNextSpawnLandIndex());
			spawnY = resolveBaseSpawnY(spawnLand);
		}

		// The event is dispatched on every refresh, even when the row did not change.
		EnemySpawnLocationChangedEvent.dispatch(ctx.getEvents());
	}

	@Override
	public void removedFromEngine(Engine engine) {
		super.removedFromEngine(engine);

		ctx.getEvents().removeHandler(this);
		App.inst().getEvents().removeHandler(this);
	}

	/**
	 * Clears out, then fills it with a 4x4 block of columns 5 to 8. For example, a starting height
	 * of 10 gives rows 12 to 15, which is 16 points.
	 */
	public static void fillSpawnArea(LandData launchedLand, Array<GridPoint2> out) {
		int baseSpawnY = resolveBaseSpawnY(launchedLand);
		out.clear();
		for (int x = 5; x < 9; x++) {
			for (int y = baseSpawnY; y < baseSpawnY + 4; y++) {
				out.add(new GridPoint2(x, y));
			}
		}
	}

	/**
	 * Columns 5 and 8 get three rows each and columns 6 and 7 get only the bottom row, so out ends
	 * with 8 points.
	 */
	private static void fillBaseSpawnPoints(int baseY, Array<GridPoint2> out) {
		out.clear();
		for (int x = 5; x < 9; x++) {
			for (int y = baseY; y < baseY + 3; y++) {
				// Exclude central spawn tiles above the bottom row
				if ((x == 6 || x == 7) && y > baseY) continue;

				out.add(new GridPoint2(x, y));
			}
		}
	}

	private static int resolveBaseSpawnY(LandData launchedLand) {
		return launchedLand.getStartingHeight() + 2;
	}



	private void spawnEnemies(SpawnEnemiesEvent e) {
		final EnemyDescription description = e.getDescription();

		if (e.getAmount() == 1) {
			// A lone enemy always goes to the fixed column 7 and is never randomised.
			spawnEnemy(description, spawnX, spawnY, e.getHpRate(), e.isForced(), e.getSpecialComponent());

		} else {
			// Both lists are rebuilt on each call because the loop below removes points as it uses
			// them. The common row holds columns 1 to 11 two rows above spawnY, which is 11
			// points.
			commonSpawnPoints.clear();
			for (int i = 1; i < 12; i++) {
				commonSpawnPoints.add(new GridPoint2(i, spawnY + COMMON_SPAWN_OFFSET_Y));
			}

			fillBaseSpawnPoints(spawnY, baseSpawnPoints);

			final Array<GridPoint2> spawnPoints = ctx.getSystem(EnemySpawnController.class).isSpawnActive()
					? baseSpawnPoints : commonSpawnPoints;

			// Removing each chosen point keeps enemies off shared tiles. A larger amount is capped
			// at the 8 or 11 points available, and an amount of 0 spawns nothing.
			for (int i = 0; i < e.getAmount() && spawnPoints.size != 0; i++) {
				GridPoint2 spawn = spawnPoints.removeIndex(MathUtils.random(spawnPoints.size - 1));
				spawnEnemy(description, spawn.x, spawn.y, e.getHpRate(), e.isForced(), e.getSpecialComponent());
			}

		}
	}

	/**
	 * Builds the enemy, marks it as force-spawned if asked, and attaches a new instance of
	 * specialCmp created by the context's engine when one is given. Finally it adds the entity to
	 * this system's engine.
	 */
	private void spawnEnemy(EnemyDescription description, int tileX, int tileY, float hardnessModifier, boolean forceSpawned, Class specialCmp) {
		Entity enemyEntity = EnemyProducer.create(ctx, tileX, tileY, description, hardnessModifier);
		if (forceSpawned) {
			EnemyComponent cEnemy = EnemyComponent.get(enemyEntity);
			cEnemy.setForceSpawned();
		}

		if (specialCmp != null) {
			Component sCmp = ctx.getEngine().createComponent(specialCmp);
			enemyEntity.add(sCmp);
		}

		getEngine().addEntity(enemyEntity);
	}

}
