/*
 * Manages the enemy spawn portals of the selected map as an Ashley entity system. When added to
 * the engine it builds a queue of spawn entries from land data, and it activates the front entry
 * whenever map data reports a spawn as active. Hit and area-damage events are applied to the
 * active spawn's building HP. At zero HP the spawn plays a flashing death animation, then blows
 * up, pays coins, gems and elements, is removed from engine and map data, and the next queued
 * spawn is activated. Clicking a spawn shows its reward popup, and a nested timer throttles state
 * saves after hits.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.ElementsVisualType;
import lv.yarr.defence.data.EnemySpawnData;
import lv.yarr.defence.data.LandData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapDefaultDataUtil;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.data.shop.ShopChestItemType;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.HudUtil;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.defence.screens.game.entities.actors.GameProgressBar;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.EnemySpawnComponent;
import lv.yarr.defence.screens.game.entities.events.AreaDamageEvent;
import lv.yarr.defence.screens.game.entities.events.HitEnemyEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingProgressBarProducer;
import lv.yarr.defence.screens.game.entities.producers.EnemySpawnProducer;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;
import lv.yarr.defence.screens.game.events.ShowMessagePopupEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;
import lv.yarr.defence.utils.Tweens;

public class EnemySpawnController extends EntitySystem implements EntityListener, EventHandler {

	/**
	 * Log tag used when resetSpawn finds no active spawn.
	 */
	private static final String TAG = EnemySpawnController.class.getSimpleName();

	private final GameContext ctx;

	/**
	 * Matches spawn entities; registering the listener for this family is what gives every spawn
	 * its click handler in entityAdded.
	 */
	private final Family family = Family.all(EnemySpawnComponent.class).get();

	private EntityActionSystem entityActionSystem;

	/**
	 * Null while no spawn is active; the accessors below dereference it, so callers need
	 * isSpawnActive to be true first.
	 */
	private SpawnEntry activeSpawn;
	/**
	 * Spawns not yet active, appended in ascending land order by initSpawn; checkSpawnActive
	 * always takes the front entry.
	 */
	private final Array<SpawnEntry> spawns = new Array<>();

	/**
	 * Reused scratch shapes for the area-damage overlap test, so each event does not allocate.
	 */
	private final Circle tmpCircle0 = new Circle();
	private final Rectangle tmpRect0 = new Rectangle();

	private final SpawnDataSaver spawnDataSaver = new SpawnDataSaver();

	public EnemySpawnController(GameContext gameContext) {
		ctx = gameContext;
	}

	@Override
	public void addedToEngine(Engine engine) {
		// Hit and area damage arrive on the game context's event bus, while exploration level
		// changes arrive on the app-wide bus with priority 100.
		ctx.getEvents().addHandler(this, HitEnemyEvent.class, AreaDamageEvent.class);
		App.inst().getEvents().addHandler(this, 100, ExplorationLevelChangedEvent.class);
		// Registered before initSpawn adds any spawn entity, so entityAdded fires for each of
		// them.
		engine.addEntityListener(family, this);

		entityActionSystem = engine.getSystem(EntityActionSystem.class);

		// Init spawns
		MapData mapData = ctx.getData().getSelectedMapData();
		Array<LandData> landsData = mapData.getLandsData();
		// Starts one land below the exploration level, clamped at 0. For example, exploration
		// level 3 starts at land 2, and level 0 starts at land 0, where the skip test below can
		// never match.
		for (int i = Math.max(0, mapData.getExplorationLvl() - 1); i < landsData.size; i++) {
			LandData landData = landsData.get(i);
			if (!landData.hasSpawn()) continue;

			// The land just below the exploration level gets no spawn when the map has no active
			// spawn.
			if (i == mapData.getExplorationLvl() - 1 && !mapData.hasEnemySpawnActive()) {
				continue;
			}

			initSpawn(landData, i);
		}

		// Activates the first queued spawn, but only if map data says a spawn is active.
		checkSpawnActive();
	}

	@Override
	public void entityAdded(Entity entity) {
		// Setup click handler for click events
		ActorComponent.get(entity).getActor().addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				showRewardPopup(entity);
			}
		});
	}

	/**
	 * Builds one row of coin amount, gem amount, a fixed portal count of one and the per-portal
	 * element count for this map type, then dispatches it as a message popup.
	 */
	public void showRewardPopup (Entity entity) {
		// Table with reward icons
		Table rewardTable = new Table(App.inst().getUiSkin().getSkin());
		Image imgCoin = new Image(App.inst().getUiSkin().getSkin(), "ic-coin-small");
		Image imgGem = new Image(App.inst().getUiSkin().getSkin(), "ic-supercash-small");
		Image imgTYCard = new Image(App.inst().getUiSkin().getSkin(), "Card_multy");
		// Scaling around a centered origin keeps the shrunk icon centered in its cell.
		imgTYCard.setScale(0.7f);
		imgTYCard.setAlign(Align.center);
		imgTYCard.setOrigin(Align.center);
		Image imgPortal = new Image(App.inst().getUiSkin().getSkin(), "ic-portals");
		imgPortal.setScale(0.65f);
		imgPortal.setAlign(Align.center);
		imgPortal.setOrigin(Align.center);
		int techPerPortal = MapDefaultDataUtil.getElementsForPortal(ctx.getData().getSelectedMapData().getType());
		rewardTable.add(imgCoin);
		rewardTable.add(FormattingUtils.formatMoney(EnemySpawnComponent.get(entity).getData().getCoinsReward()), "bold-medium", "yellow-light").padLeft(10);
		rewardTable.add(imgGem).padLeft(30);
		rewardTable.add(FormattingUtils.formatMoney(EnemySpawnComponent.get(entity).getData().getGemReward()), "bold-medium", "green").padLeft(10);
		rewardTable.add(imgPortal).align(Align.center).padLeft(30);
		rewardTable.add("1", "bold-medium", "green").padLeft(5);
		rewardTable.add(imgTYCard).align(Align.center).padLeft(30);
		// Scene2d scale does not shrink layout size, so the negative pad pulls the count back
		// against the visually smaller card icon.
		rewardTable.add(String.valueOf(techPerPortal), "bold-medium", "green").padLeft(-10);

		ShowMessagePopupEvent.dispatch(ctx.getEvents(), "Reward:", rewardTable, 2f);
	}

	public void createRewardEffect(Entity targetEntity, ObjectIntMap<Technology> newTechCards) {
		// Maps the spawn's world position to screen space and then into the effects layer above
		// the HUD, so every flow effect starts over the portal.
		Vector2 rewardPos = ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(PositionComponent.get(targetEntity).get());
		ctx.getSystem(HudController.class).getEffectsAboveHud().screenToLocalCoordinates(rewardPos);
		HudUtil.createCurrencyFlowEffect(ctx, rewardPos, CurrencyType.PREMIUM);
		HudUtil.createCurrencyFlowEffect(ctx, rewardPos, CurrencyType.COINS);


		// The rollout shows the HUD slots for the new cards; each flow below targets the matching
		// slot actor.
		final TopHudViewController.TechRolloutController techRollout = ctx.getSystem(HudController.class).getTopHud().createRollout(newTechCards);
		techRollout.rollOut(()-> {

		});

		for (ObjectIntMap.Entry<Technology> entry : newTechCards) {
			// Technologies that received nothing get no flying icon.
			if (entry.value == 0) continue;

			ElementsVisualType type = entry.key.elementsVisualType;
			String visualValue = type.getVisualForAmount(1);
			HudUtil.createFlowEffect(ctx, rewardPos, techRollout.getActor(entry.key), visualValue, 0.75f, 1f);
		}

		techRollout.rollIn(2, () -> {
		});
	}

	@Override
	public void entityRemoved(Entity entity) {

	}

	@Override
	public void handle(EventInfo info, EventParams params) {
		if (info instanceof HitEnemyEvent) {
			// isSpawnActive is checked first because isActiveSpawnInDeathState dereferences
			// activeSpawn; a hit counts only if its target is the active spawn entity.
			if (isSpawnActive() && !isActiveSpawnInDeathState()) {
				HitEnemyEvent event = (HitEnemyEvent) info;
				if (event.getEnemy() == activeSpawn.spawn) {
					onHit(event.getDamage(), event.isAnimate());
				}
			}

		} else if (info instanceof AreaDamageEvent) {
			AreaDamageEvent event = (AreaDamageEvent) info;
			// Filtering for area damage happens in onAreaDamage, since a blast has no single
			// target.
			onAreaDamage(event.getX(), event.getY(), event.getRadius(), event.getDamage());

		} else if (info instanceof ExplorationLevelChangedEvent) {
			// A new exploration level may make map data report a spawn active, so the next queued
			// one can be activated.
			checkSpawnActive();
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// Advances the save throttle timer every frame.
		spawnDataSaver.update(deltaTime);
	}

	private void onAreaDamage(float x, float y, float radius, float damage) {
		if (isSpawnActive() && !isActiveSpawnInDeathState()) {
			float tileSize = ctx.getSystem(TileLayerRenderSystem.class).getTileSize();
			tmpCircle0.set(x, y, radius);
			// The hit area is a square two tiles wide centered on the spawn. With tileSize 32 and
			// the spawn at (100,200), the square spans x 68 to 132; a blast at (150,200) with
			// radius 20 overlaps, because the nearest edge is 18 away.
			tmpRect0.set(
					activeSpawn.cPos.getX() - tileSize,
					activeSpawn.cPos.getY() - tileSize,
					tileSize * 2,
					tileSize * 2);
			if (Intersector.overlaps(tmpCircle0, tmpRect0)) {
				// Area hits always animate.
				onHit(damage, true);
			}
		}
	}

	private void onHit(float damage, boolean animate) {
		BuildingComponent cBuilding = activeSpawn.cBuilding;

		// Damage the building
		float hp = Math.max(0, cBuilding.getHp() - damage);
		cBuilding.setHp(hp);

		if (hp <= 0) {
			// Switch spawn to death state
			if (!activeSpawn.killed) {
				onSpawnKilled();
			}
		} else {
			// Update health bar in game data
			activeSpawn.cSpawn.getData().setHpRate(cBuilding.getHpRate());

			if (animate) {
				// Flash red and fade back to the original color
				ColorComponent.get(activeSpawn.spawn).setColor(Color.RED);
				entityActionSystem.addAction(activeSpawn.spawn, Actions.parallel(
						ActionsDrawable.color(activeSpawn.origColor, 0.1f, Interpolation.sineOut),
						Tweens.shakeAction(0.1f, 0.3f)));
			}

			// Only schedules a save; SpawnDataSaver batches rapid hits.
			spawnDataSaver.onSpawnHit();
		}
	}

	public boolean isSpawnActive() {
		return activeSpawn != null;
	}

	public EnemySpawnComponent getSpawnComponent() {
		return activeSpawn.cSpawn;
	}

	public Entity getActiveSpawn() {
		return activeSpawn.spawn;
	}

	public Entity getLastSpawn() {
		// Returns the last queued, not yet active entry, so the queue must not be empty.
		return spawns.get(spawns.size - 1).spawn;
	}

	public PositionComponent getPositionComponent() {
		return activeSpawn.cPos;
	}

	public boolean isActiveSpawnInDeathState() {
		return activeSpawn.killed;
	}

	private void onSpawnKilled() {
		// Scrolls the camera to the spawn's height over one second, so the explosion is in view.
		ctx.getSystem(WorldCameraSystem.class).scrollTo(activeSpawn.cPos.getY(), 1f, Interpolation.pow2Out, true);

		// Set before the animation, so every hit during the agony is ignored by handle and
		// onAreaDamage.
		activeSpawn.killed = true;

		// Setup agony animation
		entityActionSystem.addAction(activeSpawn.spawn, Actions.parallel(
				Actions.sequence(
						Actions.repeat(7, Actions.sequence(
								ActionsDrawable.color(Color.RED, 0.1f, Interpolation.sineIn),
								ActionsDrawable.color(activeSpawn.origColor, 0.1f, Interpolation.sineOut))),
						Actions.run(()-> blowUpSpawn())),
				Tweens.shakeAction(0.3f, 0.5f)
		));
	}

	/**
	 * Uses activeSpawn for effects and rewards before resetSpawn clears it, and clears it before
	 * checkSpawnActive, which returns early while a spawn is still set.
	 */
	private void blowUpSpawn() {
		Vector2 position = new Vector2();
		activeSpawn.cPos.get(position);
		EnemyStuffProducer.createDeathEffectHuge(ctx, position, ColorizationUtil.ColorProfile.RED);

		EnemySpawnData spawnData = activeSpawn.cSpawn.getData();
		int techPerPortal = MapDefaultDataUtil.getElementsForPortal(ctx.getData().getSelectedMapData().getType());
		// Draws the per-portal element count using the common-chest distribution; the converted
		// map feeds both the HUD effect and addElements.
		ObjectIntMap<Technology> newElements = ctx.getLogic().distributeElements(techPerPortal, Const.CHEST_ELEMENTS_DISTRIBUTION.get(ShopChestItemType.COMMON));
		GameMath.convertElementsToVisuals(newElements);
		createRewardEffect(activeSpawn.spawn, newElements);

		ctx.getLogic().changeCoins(spawnData.getCoinsReward(), AnalyticsEvents.SoftEarn.Source.ENEMY_SPAWN_REWARD);
		GameLogicUtil.addPremiumCurrency(spawnData.getGemReward(), AnalyticsEvents.PremiumEarn.Source.PORTAL);

		ctx.getLogic().addElements(newElements);

		// Read before the entity and data are removed, for the analytics call at the end.
		int spawnIndex = spawnData.getIndex();
		ctx.getEngine().removeEntity(activeSpawn.spawn);
		ctx.getData().getSelectedMapData().removeBuilding(spawnData);
		resetSpawn();

		// Runs before checkSpawnActive, which reads the map's active flag and next spawn land
		// index.
		ctx.getLogic().onEnemySpawnKilled();

		checkSpawnActive();

		// Vibrate
		if (App.inst().getSettings().isVibrationsEnabled()) {
			// Vibrates for 1000 milliseconds when the setting allows it.
			Gdx.input.vibrate(1000);
		}

		GameAnalyst.logEnemySpawnPointDead(spawnIndex);
	}

	private void resetSpawn() {
		// Logs and returns instead of clearing when there is nothing to reset.
		if (activeSpawn == null) {
			Gdx.app.error(TAG, "Illegal state");
			return;
		}

		activeSpawn = null;
	}

	private void initSpawn(final LandData landData, final int landLvl) {
		int spawnIndex = landData.getSpawnIndex();

		MapData mapData = ctx.getData().getSelectedMapData();
		EnemySpawnData spawnData;

		// Saved spawn data, with its HP rate, is reused only for the land matching the next spawn
		// land index; any other land gets fresh data at full HP.
		if (mapData.getNextSpawnLandIndex() == landLvl) {
			spawnData = mapData.getEnemySpawn();
		} else {
			spawnData = null;
		}

		boolean addSpawnData = false;
		if (spawnData == null) {
			spawnData = new EnemySpawnData();
			spawnData.setHpRate(1f);
			// Marks fresh data, which checkSpawnActive must register with the map when it
			// activates this entry.
			addSpawnData = true;
		}
		spawnData.setIndex(spawnIndex);
		spawnData.setCoinsReward(landData.getSpawnCoinReward());
		spawnData.setGemReward(landData.getSpawnGemReward());
		spawnData.init(5, landData.getStartingHeight() + 5, 0.0, false, false);

		Entity spawnEntity = EnemySpawnProducer.create(ctx, spawnData);
		EnemySpawnComponent cSpawn = EnemySpawnComponent.get(spawnEntity);
		PositionComponent cPos = PositionComponent.get(spawnEntity);
		// A copy, so setting the live color to red later leaves the restore target unchanged.
		Color origColor = new Color(ColorComponent.get(spawnEntity).getColor());

		// Create HP progress bar
		Entity progressBarEntity = BuildingProgressBarProducer.create(ctx, spawnEntity, 0f, 5.4f, "bar-back-spawn-hp", "bar-spawn-hp");
		GameProgressBar hpBar = (GameProgressBar) ActorComponent.get(progressBarEntity).getActor();
		// The HP bar starts hidden and is shown only when this spawn becomes active.
		VisibilityComponent.get(progressBarEntity).setVisible(false);
		ctx.getEngine().addEntity(progressBarEntity);

		// Add spawn to the spawns container
		SpawnEntry spawnEntry = new SpawnEntry(spawnEntity, origColor, cSpawn, cPos, progressBarEntity, hpBar);
		spawnEntry.addSpawnData = addSpawnData;
		spawns.add(spawnEntry);

		// Adding the spawn to the engine triggers entityAdded, which attaches the click listener.
		getEngine().addEntity(spawnEntry.spawn);
	}

	private void checkSpawnActive() {
		if (activeSpawn != null) return;

		MapData mapData = ctx.getData().getSelectedMapData();
		if (mapData.hasEnemySpawnActive()) {
			// Takes the front of the queue, which is the lowest remaining land.
			activeSpawn = spawns.removeIndex(0);
			if (activeSpawn.addSpawnData) {
				// Only freshly created data is added; reused data came from map data.
				mapData.addBuilding(activeSpawn.cSpawn.getData());
			}

			LandData landData = mapData.getLandsData().get(mapData.getNextSpawnLandIndex());

			// Switch the spawn to its active state
			EnemySpawnProducer.makeActive(ctx, activeSpawn.spawn, landData.getSpawnHp());
			VisibilityComponent.get(activeSpawn.hpBarEntity).setVisible(true);

			BuildingComponent building = BuildingComponent.get(activeSpawn.spawn);
			activeSpawn.cBuilding = building;

			// Update hp bar rate
			activeSpawn.hpBar.setProgress(building.getHpRate());
			// Add building hp listener to update hp bar
			building.hpSignal.add(new Listener<BuildingComponent>() {
				@Override
				public void receive(Signal<BuildingComponent> signal, BuildingComponent object) {
					// Reads through the activeSpawn field rather than a captured entry, so it
					// always reflects whichever spawn is active when the signal fires.
					activeSpawn.hpBar.setProgress(activeSpawn.cBuilding.getHpRate());
				}
			});
		}
	}

	@Override
	public void removedFromEngine(Engine engine) {
		// Detaches from both event buses and the entity listener set up in addedToEngine.
		ctx.getEvents().removeHandler(this);
		App.inst().getEvents().removeHandler(this);
		engine.removeEntityListener(this);
	}

	/**
	 * The first hit starts a 2.5s timer, and hits while it runs do not restart it. For example,
	 * hits at 0s, 1s and 2s produce one save at 2.5s, and a hit at 3s schedules the next save at
	 * 5.5s.
	 */
	private class SpawnDataSaver implements Timer.Listener {
		private static final float SAVE_INTERVAL = 2.5f;

		private final Timer timer = new Timer();

		public void update (float delta) {
			timer.update(delta);
		}

		public void onSpawnHit() {
			if (!timer.isRunning()) {
				timer.start(SAVE_INTERVAL, this);
			}
		}

		@Override
		public void onTimeUp() {
			// Skips the save if the spawn died or was removed during the wait.
			if (isSpawnActive() && !isActiveSpawnInDeathState()) {
				ctx.getLogic().saveSpawnState();
			}
		}
	}

	/**
	 * Per-spawn bundle; cBuilding is filled only on activation, and killed is set once HP reaches
	 * zero.
	 */
	private class SpawnEntry {
		private boolean addSpawnData;
		private Entity spawn;
		private Color origColor;
		private EnemySpawnComponent cSpawn;
		private PositionComponent cPos;
		private Entity hpBarEntity;
		private GameProgressBar hpBar;
		private BuildingComponent cBuilding;
		private boolean killed;

		public SpawnEntry(Entity spawn, Color origColor, EnemySpawnComponent cSpawn, PositionComponent cPos, Entity hpBarEntity, GameProgressBar hpBar) {
			this.spawn = spawn;
			this.origColor = origColor;
			this.cSpawn = cSpawn;
			this.cPos = cPos;
			this.hpBarEntity = hpBarEntity;
			this.hpBar = hpBar;
		}
	}
}
