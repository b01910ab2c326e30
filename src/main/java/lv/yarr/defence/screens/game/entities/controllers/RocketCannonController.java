/*
 * Runs every rocket-cannon building. Each entity that has both cannon components gets a Node, and
 * the engine updates each Node every frame. On each update the Node counts down its cooldown,
 * turns its turret top toward the nearest enemy in range, and fires a fan of rockets once the
 * turret is aligned. Each Node creates and owns extra entities: the turret top, a range indicator
 * and an upgrade tip. It rebuilds the turret top and the base sprite when speed, damage or range
 * upgrade signals raise their visual level. The controller reacts to events by hiding upgrade tips
 * or stunning the targeted node. When a node stays idle long enough, it swings its turret back to
 * rotation zero.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.MathUtilsExt;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.graphics.ParticleUtils;

import lv.yarr.defence.data.RocketCannonData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.CannonUtil;
import lv.yarr.defence.screens.game.entities.EnemySearchUtil;
import lv.yarr.defence.screens.game.entities.actors.CannonRangeIndicator;
import lv.yarr.defence.screens.game.entities.actors.CannonTop;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.RocketCannonComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipHideRequestEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.entities.producers.RocketProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.upgrades.RocketCannonUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;
import lv.yarr.defence.utils.GameDataUtil;

public class RocketCannonController extends CommonBuildingController<RocketCannonController.Node> {
	/**
	 * Seconds of continuous idling, counted by the Timer that onIdle advances, before the turret
	 * starts turning back to its default angle.
	 */
	private static final float IDLE_ROTATION_TIME = 1f;

	/**
	 * Returned by findNodeWithAvailableUpgrades when no node qualifies; every other return value
	 * is a valid index into nodes and can be passed to showTipAt.
	 */
	public static final int NODE_NOT_FOUND = -1;

	public RocketCannonController(GameContext ctx) {
		// Only entities that carry both RocketCannonComponent and GeneralCannonComponent get a
		// Node, and the Node class is handed to the base controller.
		super(ctx, Family.all(RocketCannonComponent.class, GeneralCannonComponent.class).get(), Node.class);
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);

		// handle processes these two event types after the base class has handled the event.
		ctx.getEvents().addHandler(this, WorldCameraHandlesTouchEvent.class, EnemyDeactivateBuildingEvent.class);
	}

	@Override
	protected void initializeNode(Entity entity, Node node) {
		node.init(this, entity, ctx);
	}

	@Override
	protected void processNode(Node node, float deltaTime) {
		node.update(deltaTime);
	}

	@Override
	public void handle(EventInfo eventInfo, EventParams eventParams) {
		super.handle(eventInfo, eventParams);
		// When one building's tip appears, the tips of all other nodes are hidden; the announcing
		// entity is passed as the exception, so its own tip stays.
		if (eventInfo instanceof BuildingUpgradeTipAppearsEvent) {
			hideUpgradeTip(((BuildingUpgradeTipAppearsEvent) eventInfo).getEntity());
		} else if (eventInfo instanceof WorldCameraHandlesTouchEvent) {
			// No node entity equals null, so every node hides its tip whenever the camera takes
			// over a touch.
			hideUpgradeTip(null);
		} else if (eventInfo instanceof EnemyDeactivateBuildingEvent) {
			// Check if deactivation event is destined to this controller
			EnemyDeactivateBuildingEvent deactivationEvent = (EnemyDeactivateBuildingEvent) eventInfo;
			// Deactivation events can target any building, so the family check skips buildings
			// that belong to other controllers; for a matching entity, findNode is expected to
			// return its node.
			if (family.matches(deactivationEvent.getBuilding())) {
				Node node = findNode(deactivationEvent.getBuilding());
				node.onStunDeactivation(deactivationEvent.getDuration());
			}
		}
	}

	/**
	 * Compares building data by identity (==), not equality, and returns null when no node holds
	 * that exact object.
	 */
	public Node findCannon(RocketCannonData cannonData) {
		for (Node node : nodes) {
			if (node.cBuilding.getBuildingData() == cannonData) return node;
		}
		return null;
	}

	public int getNodesCount() {
		return nodes.size;
	}

	/**
	 * Scans nodes in order and returns the first one that has no visible tip and can afford an
	 * upgrade with coinsAvailable; each check builds a new upgrade handler.
	 */
	public int findNodeWithAvailableUpgrades(double coinsAvailable) {
		for (int i = 0; i < nodes.size; i++) {
			if (!nodes.get(i).hasVisibleTips() && nodes.get(i).hasAvailableUpgrades(coinsAvailable)) {
				return i;
			}
		}
		return NODE_NOT_FOUND;
	}

	public void showTipAt(int index) {
		// Also rejects NODE_NOT_FOUND, so a result from findNodeWithAvailableUpgrades must be
		// checked before it is passed here.
		if (index < 0 || index >= nodes.size) throw new IllegalArgumentException();
		nodes.get(index).showUpgradeTip();
	}

	/**
	 * A null except hides every tip; Node.hideUpgradeTip ignores tips that are already hidden, so
	 * this sends no extra hide events.
	 */
	private void hideUpgradeTip(Entity except) {
		for (int i = 0; i < nodes.size; i++) {
			Node node = nodes.get(i);
			if (node.entity != except) {
				node.hideUpgradeTip();
			}
		}

	}

	public static class Node extends CommonBuildingNode {
		/**
		 * Turret turn rate; at a frame delta of 1/60 s the turret turns at most 4 degrees per
		 * frame.
		 */
		private final float rotationSpeed = 240f; // deg/sec

		private RocketCannonComponent cCannon;
		private GeneralCannonComponent cGeneral;

		private RotationComponent cRotationCannonTop;
		/**
		 * Half the base height. The aiming origin, the rocket spawn points and the range indicator
		 * all sit this far above the entity position.
		 */
		private float cannonMidYOffset;
		private Entity cannonTop;
		private float cannonTopRadius;
		/**
		 * Highest visual levels applied so far; the upgrade listeners compare new values against
		 * these so that visuals only change when a level rises.
		 */
		private int lastCannonTopIndex, lastCannonBottomIndex, lastCannonDecorationIndex;

		private Entity rangeIndicator;

		private Entity upgradeTip;
		private Action upgradeTipCustomAction;

		/**
		 * Aiming origin, cached and refreshed by onPositionChanged instead of being recomputed
		 * every frame.
		 */
		private final Vector2 midPos = new Vector2();
		private final IdleController idleController = new IdleController();

		public Node() {
		}

		public void init(RocketCannonController controller, Entity entity, GameContext ctx) {
			// Order matters here: the components and cannonMidYOffset must be set before
			// onPositionChanged builds midPos, the turret top must exist before update reads
			// cRotationCannonTop, and the visual parts are added last.
			super.init(controller, entity, ctx);

			cCannon = RocketCannonComponent.get(entity);
			cGeneral = GeneralCannonComponent.get(entity);

			cannonMidYOffset = SizeComponent.get(entity).getHeight() / 2f;

			onPositionChanged();

			registerTopHandler();
			registerBottomHandler();

			createUpgradeTip();
			createRangeIndicator(cannonMidYOffset);

			// Only tap is overridden; the constructor arguments set the tap square half-size, tap
			// count interval, long-press duration and maximum fling delay.
			ActorComponent.get(this.entity).getActor().addListener(new ActorGestureListener(20f, 0.4f, Const.UX.LONG_PRESS_DURATION, 0.15f) {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					// Taps are ignored while the tip is visible, so a second tap does not restart
					// the show animation.
					if (!hasVisibleTips()) {
						if(ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()){
							// if camera in the process of handling gesture, don't process tap
							return;
						}
						if (!isUpgradeAvailable()) return;

						showUpgradeTip();
						// The indicator's running action is cleared first, so a hide action still
						// in progress cannot compete with the full-visibility action.
						controller.entityActionSystem.clearActions(rangeIndicator);
						controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorFullAction());
						// The controller's handler reacts to this event by hiding the tips of
						// every other cannon.
						BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
					}
				}
			});

			// Add all visual parts after everything is initialized
			addVisualPart(entity);
		}

		/**
		 * Builds the first turret top, then rebuilds it whenever any of the three upgrades raises
		 * the top index or the decoration index.
		 */
		private void registerTopHandler() {
			lastCannonTopIndex = evalCannonTopIndex();
			lastCannonDecorationIndex = evalCannonDecorationIndex();
			createTop(lastCannonTopIndex, lastCannonDecorationIndex);

			Listener<Upgrade> upgradeChangedListener = new Listener<Upgrade>() {
				@Override
				public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
					int topIndex = evalCannonTopIndex();
					int decorIndex = evalCannonDecorationIndex();
					// Only an increase triggers a rebuild; an equal or lower index keeps the
					// current top.
					if (topIndex > lastCannonTopIndex || decorIndex > lastCannonDecorationIndex) {
						lastCannonTopIndex = topIndex;
						lastCannonDecorationIndex = decorIndex;
						// The old top entity is removed from the engine before its replacement is
						// created; createTop also drops it from the visual parts.
						ctx.getEngine().removeEntity(cannonTop);
						createTop(lastCannonTopIndex, lastCannonDecorationIndex);
					}
				}
			};
			cCannon.getSpeedUpgrade().signal.add(upgradeChangedListener);
			cCannon.getDamageUpgrade().signal.add(upgradeChangedListener);
			cCannon.getRangeUpgrade().signal.add(upgradeChangedListener);
		}

		/**
		 * Same pattern as the top handler, but it swaps the region of the base sprite instead of
		 * creating a new entity.
		 */
		private void registerBottomHandler() {
			lastCannonBottomIndex = evalCannonBottomIndex();
			// Adding 1 because region names starts from 1
			updateBottomRegion(lastCannonBottomIndex + 1);

			Listener<Upgrade> upgradeChangedListener = new Listener<Upgrade>() {
				@Override
				public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
					int index = evalCannonBottomIndex();
					if (index > lastCannonBottomIndex) {
						lastCannonBottomIndex = index;
						// Adding 1 because region names starts from 1
						updateBottomRegion(lastCannonBottomIndex + 1);
					}
				}
			};
			cCannon.getSpeedUpgrade().signal.add(upgradeChangedListener);
			cCannon.getDamageUpgrade().signal.add(upgradeChangedListener);
			cCannon.getRangeUpgrade().signal.add(upgradeChangedListener);
		}

		private void updateBottomRegion(int level) {
			// The region name is built from lastCannonBottomIndex, so index 0 yields "P1" and
			// index 2 yields "P3".
			DrawableUtils.changeRegion(ctx, getEntity(), "game", "P" + (lastCannonBottomIndex + 1));
		}

		@Override
		public Entity getEntity() {
			return entity;
		}

		private void showUpgradeTip() {
			// The previously tracked custom action is replaced, and the returned action is kept so
			// the next show, hide or click can cancel it.
			upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipFullAction());
		}

		public void hideUpgradeTip() {
			// The visibility check makes hiding idempotent: a hidden tip sends no hide request and
			// leaves the range indicator alone.
			if (VisibilityComponent.get(upgradeTip).isVisible()) {
				upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipHideAction());
				controller.entityActionSystem.clearActions(rangeIndicator);
				controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());

				BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
			}
		}

		private boolean hasAvailableUpgrades(double coinsAvailable) {
			// A new upgrade handler is created on every call, so its result reflects the current
			// upgrade levels.
			RocketCannonUpgradeHandler upgradeHandler = new RocketCannonUpgradeHandler(ctx, entity);
			return GameDataUtil.hasAvailableUpgrade(upgradeHandler, coinsAvailable);
		}

		private boolean hasVisibleTips() {
			return EntityUtils.isVisible(upgradeTip);
		}

		@Override
		void onPositionChanged() {
			PositionComponent cPosition = PositionComponent.get(entity);
			midPos.set(cPosition.getX(), cPosition.getY() + cannonMidYOffset);
		}

		@Override
		public void update(float deltaTime) {
			super.update(deltaTime);

			// While the cannon is deactivated or still being built, both cooldown and aiming stop,
			// so the turret stays where it is.
			if (cBuilding.isDeactivatedOrBuildingInProcess()) {
				return;
			}
			// stopDuringUpgrade comes from the base node; when it is set, an upgrade in progress
			// pauses the cannon as well.
			if (stopDuringUpgrade) {
				if (cBuilding.isUpgrading()) return;
			}

			// Clamping to zero keeps the ready test working: a cooldown of 0.01 with a delta of
			// 0.016 becomes 0, not -0.006.
			cCannon.setCooldown(Math.max(0f, cCannon.getCooldown() - deltaTime));

			// When ready, tryShoot fires only if the turret is aligned. During cooldown the turret
			// still tracks, so it is already facing the target when the cooldown ends.
			if (MathUtils.isEqual(cCannon.getCooldown(), 0f)) {
				if (tryShoot(deltaTime)) {
					ctx.getSounds().playShotCannonFreeze();

					// A shot restarts the cooldown from the cannon's current stats, and marks the
					// cannon as active so no return-to-default rotation begins.
					cCannon.setCooldown(GameMath.evalShotCooldown(cCannon));
					idleController.onActive();
				} else {
					idleController.onIdle(deltaTime);
				}
			} else {
				// tmpVec2 is a scratch vector shared through the controller; here only the
				// returned target matters.
				Entity target = aimToNearestTarget(deltaTime, controller.tmpVec2);
				if (target == null) {
					idleController.onIdle(deltaTime);
				} else {
					idleController.onActive();
				}
			}
		}

		/**
		 * @param vBarrel direction in which cannon points, as vector
		 * @return target only if rotated fully towards it (means ready to shot), otherwise null
		 */
		private Entity aimToNearestTarget(float deltaTime, Vector2 vBarrel) {
			// It is not allowed to look for targets outside of the mission phase
			if (ctx.getSessionData().getGamePhase() != GamePhase.MISSION) {
				return null;
			}

			// The search is centred on the turret pivot, not on the entity position, and only
			// counts enemies between the minimum and maximum range.
			Entity target = EnemySearchUtil.findNearestTarget(ctx, midPos.x, midPos.y, GameMath.evalCannonMinRange(cCannon), GameMath.evalCannonRange(cCannon));
			if (target == null) return null;

			// Calculate angle to target
			PositionComponent.get(target).get(vBarrel).sub(midPos);
			// The 90-degree shift turns the vector angle into a turret rotation: a target directly
			// below gives a vector angle of 270, and 270 + 90 = 360, the same direction as the
			// default rotation 0 that the idle controller returns to.
			float angleToEnemy = MathUtilsExt.normalizeAngleOnce(vBarrel.angle() + 90f);
			float rotateStep = rotationSpeed * deltaTime;
			// The difference is wrapped, and its sign chooses the turn direction.
			float diffAngle = MathUtilsExt.normalizeAngleDiffOnce(angleToEnemy - cRotationCannonTop.getRotation());
			// If the target is within one step, the turret snaps onto it and reports ready.
			// Example: at a delta of 0.02 the step is 4.8; a gap of 3 degrees snaps, while a gap
			// of 10 degrees turns 4.8 degrees and returns null.
			if (Math.abs(diffAngle) < rotateStep) {
				cRotationCannonTop.setRotation(angleToEnemy);
				return target;
			} else {
				// Rotate towards target
				float newRot = cRotationCannonTop.getRotation() + rotateStep * Math.signum(diffAngle);
				cRotationCannonTop.setRotation(MathUtilsExt.normalizeAngleOnce(newRot));
				return null;
			}
		}

		/**
		 * @return true if shot happened
		 */
		private boolean tryShoot(float deltaTime) {
			// After aimToNearestTarget returns, this scratch vector holds the pivot-to-target
			// vector.
			Vector2 vBarrel = controller.tmpVec2;
			Entity target = aimToNearestTarget(deltaTime, vBarrel);
			if (target == null) {
				return false;
			}

			// The vector is shortened to 70% of the turret radius to get the muzzle point that all
			// rockets and the flash start from.
			vBarrel.setLength(cannonTopRadius * 0.7f);
			float shotX = midPos.x + vBarrel.x;
			float shotY = midPos.y + vBarrel.y;

			// vBarrel now points into shot direction

			int rocketsAmount = GameMath.evalRocketsAmount(cCannon);
			// One random spread is drawn per volley and shared by every rocket in it.
			float rocketsAngleSpread = MathUtils.random(20f, 30f);

			if (rocketsAmount == 1) {
				// A single rocket veers either left or right of the target line by the spread.
				vBarrel.rotate(rocketsAngleSpread * MathUtils.randomSign());
				shoot(target, vBarrel);
			} else if (rocketsAmount == 2) {
				// Two rockets are placed symmetrically at minus and plus the spread, hence the
				// second rotation of twice the spread.
				vBarrel.rotate(-rocketsAngleSpread);
				shoot(target, vBarrel);
				vBarrel.rotate(rocketsAngleSpread * 2);
				shoot(target, vBarrel);
			} else {
				// Three or more rockets start at -s*(n-1)/2 and step by s. For example, n=3 and
				// s=25 gives -25, 0 and +25.
				vBarrel.rotate(-rocketsAngleSpread * (rocketsAmount - 1f) / 2f);
				for (int i = 0; i < rocketsAmount; i++) {
					shoot(target, vBarrel);
					vBarrel.rotate(rocketsAngleSpread);
				}
			}

			Engine engine = ctx.getEngine();
			// The muzzle flash is a separate particle entity, placed at the unrotated muzzle point
			// computed before the spread.
			Entity shotEntity = engine.createEntity();
			DrawableUtils.initParticles(ctx, shotEntity, "cannon-normal-shot0");
			RenderLayerComponent.get(shotEntity).setLayer(RenderLayers.TOP_EFFECTS);
			PositionComponent.get(shotEntity).set(shotX, shotY);
			// The flash entity removes itself once its particles finish.
			ParticleEffectComponent.get(shotEntity).setRemoveOnCompletion(true);
			ParticleUtils.rotateEffect(ParticleEffectComponent.get(shotEntity).getEffect(), vBarrel.angle());
			engine.addEntity(shotEntity);

			return true;
		}

		/**
		 * @param vBarrel shot direction as vector
		 */
		private void shoot(Entity target, Vector2 vBarrel) {
			// vBarrel already has the muzzle length, so each rocket spawns on the muzzle circle
			// and is launched along its own rotated direction with the shared target.
			float shotX = midPos.x + vBarrel.x;
			float shotY = midPos.y + vBarrel.y;
			Entity rocket = RocketProducer.create(ctx, shotX, shotY,
					vBarrel.angle(), GameMath.evalCannonDmg(cCannon, cBuilding), target);
			ctx.getEngine().addEntity(rocket);
		}

		@Override
		protected void onDeactivationActions(boolean deactivated) {
			if (deactivated) {
				// The highlight animation is removed so it does not fight the fade-out.
				ActorComponent.get(entity).getActor().removeAction(highlightAnimation);

				// Pending actions on the base and the top are cleared before each fade, so a
				// fade-in and a fade-out never run together; fading out takes 0.3 s and fading in
				// takes 0.1 s.
				controller.entityActionSystem.clearActions(cannonTop);
				controller.entityActionSystem.clearActions(entity);
				controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeOut(0.3f));
				controller.entityActionSystem.addAction(cannonTop, ActionsDrawable.fadeOut(0.3f));
			} else {
				controller.entityActionSystem.clearActions(cannonTop);
				controller.entityActionSystem.clearActions(entity);
				controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeIn(0.1f));
				controller.entityActionSystem.addAction(cannonTop, ActionsDrawable.fadeIn(0.1f));
			}
		}

		private void createRangeIndicator(float yOffset) {
			rangeIndicator = ctx.getEngine().createEntity();
			DrawableUtils.initActor(ctx, rangeIndicator, new CannonRangeIndicator(ctx));
			RenderLayerComponent.get(rangeIndicator).setLayer(RenderLayers.CANNON_RANGE);
			// Additional bind component used in order to move indicator when cannon is moving
			SpatialBindComponent cSpatial = EntityUtils.component(ctx, SpatialBindComponent.class);
			cSpatial.init(entity).setBindPosition(true);
			rangeIndicator.add(cSpatial);

			ColorComponent.get(rangeIndicator).getColor().a = 0.5f;
			PositionComponent.get(rangeIndicator).set(0, yOffset);
			PositionOriginComponent.get(rangeIndicator).setOrigin(Align.center);

			final SizeComponent cSize = SizeComponent.get(rangeIndicator);
			setRangeIndicatorSize(cSize);

			// The indicator is deleted together with the cannon entity.
			EntityUtils.bindDeletion(ctx, rangeIndicator, entity);

			// Each range upgrade resizes the circle; the final cSize is captured for use by the
			// listener.
			cCannon.getRangeUpgrade().signal.add(new Listener<Upgrade>() {
				@Override
				public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
					setRangeIndicatorSize(cSize);
				}
			});

			// The indicator starts hidden; the tap handler and the tip show and hide paths control
			// it through actions.
			VisibilityComponent.get(rangeIndicator).setVisible(false);

			ctx.getEngine().addEntity(rangeIndicator);
		}

		private void setRangeIndicatorSize(SizeComponent cSize) {
			// The size is a diameter, so a range of 150 gives a 300 by 300 indicator.
			float range = GameMath.evalCannonRange(cCannon) * 2;
			cSize.set(range, range);
		}

		private void createUpgradeTip() {
			upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity, new Runnable() {
				@Override
				public void run() {
					// A click on the tip opens the popup, plays the tip's click action, and stops
					// the indicator's actions; when the popup closes, its listener hides the
					// indicator.
					showUpgradePopup();

					upgradeTipCustomAction =
							BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipOnClickAction());
					controller.entityActionSystem.clearActions(rangeIndicator);
				}
			});
			VisibilityComponent.get(upgradeTip).setVisible(false);
			ctx.getEngine().addEntity(upgradeTip);
		}

		private void showUpgradePopup() {
			// Without an available upgrade no popup opens, so a tip click only plays the tip
			// action.
			if (!isUpgradeAvailable()) return;
			ShowUpgradePopupEvent.dispatch(ctx.getEvents(), new RocketCannonUpgradeHandler(ctx, entity), new ShowUpgradePopupEvent.CloseListener() {
				@Override
				public void onUpgradePopupClosed() {
					if (controller != null) {
						// The close listener hides the range indicator when the popup is
						// dismissed.
						controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
					}
				}
			});
		}

		private void createTop(int topLevelIndex, int decorationIndex) {
			// The top region is offset by one but the decoration region is not: indices 0 and 0
			// give "c1" and "s0".
			String topRegion = "c" + (topLevelIndex + 1);
			String detailRegion = "s" + decorationIndex;

			// On the first call cannonTop is still null.
			removeVisualPart(cannonTop);

			cannonTop = CannonUtil.createTop(ctx, entity, topRegion, detailRegion);
			cRotationCannonTop = RotationComponent.get(cannonTop);
			// The muzzle radius depends on the top region, because each top sprite has its own
			// radius rate.
			cannonTopRadius = SizeComponent.get(cannonTop).getHeight() * CannonUtil.resolveCannonTopRadiusRate(topRegion);

			// Disable light ray by default
			((CannonTop) cannonTop.getComponent(ActorComponent.class).getActor()).disableLight();

			addVisualPart(cannonTop);
		}

		private int evalCannonTopIndex() {
			return CannonUtil.evalCannonTopIndex(cCannon);
		}

		private int evalCannonBottomIndex() {
			return CannonUtil.evalCannonBottomIndex(cCannon);
		}

		private int evalCannonDecorationIndex() {
			return CannonUtil.evalCannonDecorationIndex(cCannon);
		}

		@Override
		public void reset() {
			// Only the component references, the top reference and the idle state are cleared
			// here; init overwrites the other fields.
			super.reset();

			cCannon = null;
			cGeneral = null;
			cannonTop = null;

			idleController.reset();
		}

		public void showUpgradeTipForce() {
			// Plays the appear action with no availability or visibility check, and unlike a tap
			// it neither touches the range indicator nor dispatches an event.
			upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipAppearAction());
		}

		/**
		 * Idle logic: onActive marks the turret as away from default and cancels any return
		 * rotation. onIdle runs a timer, and when the timer expires a rotate action starts that
		 * ends by calling run, which marks the turret as back at default.
		 */
		private class IdleController implements Pool.Poolable, Runnable {
			private final Timer rotationTimer;
			private final Timer.Listener rotationTimerListener;
			private Action rotateToDefaultAction;
			private boolean inDefaultPos;

			private IdleController() {
				rotationTimer = new Timer();
				rotationTimerListener = new Timer.Listener() {
					@Override
					public void onTimeUp() {
						// This guard prevents a second return rotation from starting while one is
						// running or after the turret is already home.
						if (!inDefaultPos && rotateToDefaultAction == null) {
							rotateCannonToDefaultAngle();
						}
					}
				};
				inDefaultPos = true;
			}

			void onActive() {
				rotationTimer.reset();
				inDefaultPos = false;

				if (rotateToDefaultAction != null) {
					controller.entityActionSystem.removeAction(cannonTop, rotateToDefaultAction);
					rotateToDefaultAction = null;
				}
			}

			void onIdle(float deltaTime) {
				// The timer starts only once per idle stretch. Because onActive resets it, any
				// shot or aim interrupts the countdown, and the full second starts over.
				if (!rotationTimer.isRunning() && !inDefaultPos) {
					rotationTimer.start(IDLE_ROTATION_TIME, rotationTimerListener);
				}
				rotationTimer.update(deltaTime);
			}

			@Override
			public void run() {
				rotateToDefaultAction = null;
				inDefaultPos = true;
			}

			@Override
			public void reset() {
				// Poolable reset leaves the turret at default with the timer stopped and no action
				// tracked.
				inDefaultPos = true;
				rotationTimer.reset();
				rotateToDefaultAction = null;
			}

			private void rotateCannonToDefaultAngle() {
				RotationComponent cRotation = Node.this.cRotationCannonTop;

				// Turns the shortest way back to rotation 0 at 120 degrees per second, half the
				// aiming speed; for example, a rotation of 90 gives a difference of -90 and takes
				// 0.75 s.
				float diffAngle = MathUtilsExt.normalizeAngleDiffOnce(-cRotation.getRotation());
				rotateToDefaultAction = Actions.sequence(ActionsSpatial.rotateBy(diffAngle, Math.abs(diffAngle) / 120f, Interpolation.sine), Actions.run(this));
				controller.entityActionSystem.addAction(cannonTop, rotateToDefaultAction);
			}
		}
	}

}
