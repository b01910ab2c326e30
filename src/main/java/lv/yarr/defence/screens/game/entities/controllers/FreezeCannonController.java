/*
 * Runs every freeze cannon entity: each frame it turns a rotating top toward the nearest enemy
 * that is in range and not yet frozen, fires freeze bullets from a cartridge, and counts down a
 * reload when the cartridge is empty. The controller forwards camera-touch, tip and
 * building-deactivation events to per-entity Node objects, and each Node does the work in update.
 * Node.init creates the top, a reload tip, an upgrade tip and a range indicator, and hooks them to
 * the upgrade signals. An inner idle helper turns the top back to its default angle and adds ammo
 * back one round at a time while no shot is being made.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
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
import lv.yarr.defence.screens.game.controllers.EnemyFilter;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.CannonUtil;
import lv.yarr.defence.screens.game.entities.actors.CannonRangeIndicator;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.BulletComponent;
import lv.yarr.defence.screens.game.entities.components.BulletType;
import lv.yarr.defence.screens.game.entities.components.cannon.FreezeCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipHideRequestEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.entities.producers.BulletProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.upgrades.FreezeCannonUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class FreezeCannonController extends CommonBuildingController<FreezeCannonController.Node> {

	/**
	 * Seconds without a shot before the idle helper turns the top back to its default angle.
	 */
	private static final float IDLE_ROTATION_TIME = 1f;
	/**
	 * Seconds per round that the idle reload timer adds back to a cartridge that is not full.
	 */
	private static final float IDLE_RELOAD_TIME = 1f;

	// Accepts only enemies that are not frozen yet.
	private EnemyFilter alreadyFrozenFilter = new EnemyFilter() {
		@Override
		public boolean apply(EnemyController.Node node) {
			// Exact comparison with 0f: an enemy with any freeze duration left is skipped, so
			// shots go to enemies not yet frozen.
			return node.getEnemyComponent().getFreezeDuration() == 0f;
		}
	};

	public FreezeCannonController(GameContext ctx) {
		// The family needs both cannon components, so only entities that carry both get a Node
		// here.
		super(ctx,
				Family.all(FreezeCannonComponent.class, GeneralCannonComponent.class).get(),
				Node.class);
	}

	@Override
	public void addedToEngine(Engine engine) {
		super.addedToEngine(engine);
		// Camera touches close every tip, and deactivation events can stun one cannon; other
		// events reach handle through the base class.
		ctx.getEvents().addHandler(this, WorldCameraHandlesTouchEvent.class, EnemyDeactivateBuildingEvent.class);
	}

	@Override
	protected void initializeNode(Entity entity, Node node) {
		node.init(this, entity, ctx);
	}

	@Override
	protected void processNode(Node node, float delta) {
		node.update(delta);
	}

	@Override
	public void handle(EventInfo info, EventParams params) {
		// The base handling runs first; the branches below only add the freeze-cannon reactions.
		super.handle(info, params);

		if (info instanceof BuildingUpgradeTipAppearsEvent) {
			BuildingUpgradeTipAppearsEvent event = (BuildingUpgradeTipAppearsEvent) info;
			// Passing the entity whose tip just appeared leaves that tip open and closes every
			// other cannon's tip.
			hideUpgradeTip(event.getEntity());
		} else if (info instanceof WorldCameraHandlesTouchEvent) {
			// Null matches no node's entity, so every cannon hides its tip when the camera takes
			// the touch.
			hideUpgradeTip(null);
        } else if (info instanceof EnemyDeactivateBuildingEvent) {
			EnemyDeactivateBuildingEvent event = (EnemyDeactivateBuildingEvent) info;
			// The event can name any building, so the family check keeps it to freeze cannons
			// before the node lookup.
			if (family.matches(event.getBuilding())) {
				Node node = findNode(event.getBuilding());
				node.onStunDeactivation(event.getDuration());
			}
		}
	}

	private void hideUpgradeTip(Entity entity) {
		// Node.hideUpgradeTip acts only on a visible tip, so nodes with hidden tips are left as
		// they are.
		for (int i = 0; i < nodes.size; i++) {
			Node node = nodes.get(i);
			if (node.entity != entity) {
				node.hideUpgradeTip();
			}
		}
	}

	/**
	 * Per-entity state: the cannon components, the child entities (top, tips, range indicator),
	 * cooldowns and the idle helper.
	 */
	static class Node extends CommonBuildingNode {

		/**
		 * Degrees per second; at a delta of 0.016 the top turns at most 3.84 degrees in one frame.
		 */
		private final float rotationSpeed = 240f;

		private GeneralCannonComponent cGeneral;
		private FreezeCannonComponent cCannon;
		private RotationComponent cRotationCannonTop;

		private Entity rangeIndicator;

		private Entity cannonTop;
		/**
		 * Highest top index shown so far; the top texture is only replaced when an upgrade raises
		 * this index.
		 */
		private int lastCannonTopIndex;
		/**
		 * Half the building height, used to lift midPos from the entity position to the cannon's
		 * middle.
		 */
		private float cannonMidYOffset;
		private final Vector2 midPos = new Vector2();
		/**
		 * Distance from midPos to the muzzle along the aim line, taken from the current top's
		 * height in createTop.
		 */
		private float cannonTopRadius;

		private FreezeCannonController freezeController;

		private float cartridgeCooldown;
		private float nextShotCooldown;

		private Entity reloadTip;
		private Action reloadTipCustomAction;

		private Entity upgradeTip;
		private Action upgradeTipCustomAction;
		private final UpgradeTipHideCompletion upgradeTipHideCompletion = new UpgradeTipHideCompletion();

		private final IdleController idleController = new IdleController();

		public void init(final FreezeCannonController controller, final Entity entity, final GameContext ctx) {
			super.init(controller, entity, ctx);

			this.freezeController = controller;

			// The order matters: the components and cannonMidYOffset must be set before
			// onPositionChanged and the creators below read them.
			cCannon = FreezeCannonComponent.get(entity);
			cCannon.setCartridgeCapacity(GameMath.getCartridgeCapacity(cCannon));
			cGeneral = GeneralCannonComponent.get(entity);
			cBuilding = BuildingComponent.get(entity);
			cannonMidYOffset = SizeComponent.get(entity).getHeight() / 2f;

			onPositionChanged();

			lastCannonTopIndex = evalCannonTopIndex();
			createTop(lastCannonTopIndex);

			Listener<Upgrade> upgradeListener = new Listener<Upgrade>() {
				@Override
				public void receive(Signal<Upgrade> signal, Upgrade object) {
					// One listener is shared by the speed, range and freeze-power signals; the top
					// is rebuilt only when the index grows, after the old top entity is removed
					// from the engine.
					int newTopIndex = evalCannonTopIndex();
					if (newTopIndex > lastCannonTopIndex) {
						lastCannonTopIndex = newTopIndex;
						ctx.getEngine().removeEntity(cannonTop);
						createTop(lastCannonTopIndex);
					}
				}
			};
			cCannon.getSpeedUpgrade().signal.add(upgradeListener);
			cCannon.getRangeUpgrade().signal.add(upgradeListener);
			cCannon.getFreezePowerUpgrade().signal.add(upgradeListener);

			// A cannon that starts with an empty cartridge begins in a full reload cooldown
			// instead of firing.
			if (cCannon.getAmmoInCartridge() == 0) {
				cCannon.setCooldown(GameMath.getCartridgeReloadTime(cCannon));
			}
			nextShotCooldown = GameMath.getCartridgeShotCooldown(cCannon);

			createReloadTip();
			createUpgradeTip();
			createRangeIndicator(cannonMidYOffset);

			ActorComponent actorComponent = ActorComponent.get(entity);
			actorComponent.getActor().addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					// Taps are ignored while either tip is showing or the camera is panning, so a
					// drag does not open the upgrade tip.
					if (EntityUtils.isVisible(reloadTip) || EntityUtils.isVisible(upgradeTip) || ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
						return;
					}
					if (!isUpgradeAvailable()) {
						return;
					}

					// Replaces any tip action still running with the full show sequence;
					// upgradeTipHideCompletion runs when it ends.
					upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
							upgradeTip, upgradeTipCustomAction,
							BuildingTipUtil.createTipFullAction(
									Actions.run(upgradeTipHideCompletion)));

					controller.entityActionSystem.clearActions(rangeIndicator);
					controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorFullAction());

					// Other cannons react to this event in handle by closing their own tips.
					BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
				}
			});
			addVisualPart(entity);
		}

		public void hideUpgradeTip() {
			VisibilityComponent tipVisib = VisibilityComponent.get(upgradeTip);
			// Only a visible tip plays the hide action, hides the range indicator and sends the
			// hide request, so repeated calls do nothing extra.
			if (tipVisib.isVisible()) {
				upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
						upgradeTip, upgradeTipCustomAction,
						BuildingTipUtil.createTipHideAction(
								Actions.run(upgradeTipHideCompletion)));

				// Hiding range indicator as well
				controller.entityActionSystem.clearActions(rangeIndicator);
				controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());

				BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
			}
		}

		@Override
		void onPositionChanged() {
			PositionComponent pos = PositionComponent.get(entity);
			// midPos is the pivot for aiming, for the range check and for placing new bullets.
			midPos.set(pos.getX(), pos.getY() + cannonMidYOffset);
		}

		@Override
		public void update(float delta) {
			super.update(delta);

			// While deactivated or under construction, or while upgrading when stopDuringUpgrade
			// is set, nothing ticks, not even the cooldown.
			if (cBuilding.isDeactivatedOrBuildingInProcess()) return;
			if (stopDuringUpgrade && cBuilding.isUpgrading()) return;

			// Clamped at zero so the equality checks below can succeed.
			cCannon.setCooldown(Math.max(0f, cCannon.getCooldown() - delta));

			// Three cases: ammo and no cooldown means try to fire; ammo with cooldown means keep
			// tracking; an empty cartridge means wait for the reload cooldown.
			if (cCannon.getAmmoInCartridge() > 0) {
				if (cCannon.getCooldown() == 0f) {
					// tryShoot fires only once the aim lands within this frame's turn; a frame
					// spent turning counts as idle. With 2 rounds left a shot leaves 1 and starts
					// the shot cooldown; firing the last round starts the reload time and shows
					// the reload tip.
					boolean shotDone = tryShoot(delta);
					if (shotDone) {
						cCannon.setAmmoInCartridge(cCannon.getAmmoInCartridge() - 1);
						ctx.getSounds().playShotCannonFreeze();
						if (cCannon.getAmmoInCartridge() > 0) {
							nextShotCooldown = GameMath.getCartridgeShotCooldown(cCannon);
							cCannon.setCooldown(nextShotCooldown);
						} else {
							cartridgeCooldown = GameMath.getCartridgeReloadTime(cCannon);
							cCannon.setCooldown(cartridgeCooldown);
							onCartridgeReloadStarted();
						}
						idleController.onActive();
					} else {
						idleController.onIdle(delta);
					}
				} else {
					// Tracking between shots keeps the top on target; false means either no target
					// or still turning, and both count as idle.
					boolean cannonIsIdle = !aimToNearestEnemy(delta, controller.tmpVec2);
					if (cannonIsIdle) {
						idleController.onIdle(delta);
					} else {
						idleController.onActive();
					}
				}
			} else {
				if (cCannon.getCooldown() == 0f) {
					// Runs when the reload cooldown reaches zero: the reload tip is hidden and the
					// capacity is recomputed from the current upgrades.
					cCannon.setCooldown(0f);
					onCartridgeReloadFinished(false);
				}
			}
		}

		@Override
		protected void onDeactivationActions(boolean deactivate) {
			// Both the building and its top are cleared first so the fade does not compete with
			// earlier actions: 0.3 s fade out when deactivated, 0.1 s fade in when reactivated.
			if (deactivate) {
				final float appearDuration = 0.3f;

				ActorComponent actorComponent = ActorComponent.get(entity);
				actorComponent.getActor().removeAction(highlightAnimation);

				controller.entityActionSystem.clearActions(cannonTop);
				controller.entityActionSystem.clearActions(entity);
				controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeOut(appearDuration));
				controller.entityActionSystem.addAction(cannonTop, ActionsDrawable.fadeOut(appearDuration));
			} else {
				final float appearDuration = 0.1f;

				controller.entityActionSystem.clearActions(cannonTop);
				controller.entityActionSystem.clearActions(entity);
				controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeIn(appearDuration));
				controller.entityActionSystem.addAction(cannonTop, ActionsDrawable.fadeIn(appearDuration));
			}
		}

		/**
		 * Called by a click on the reload tip: it ends the reload at once through the same finish
		 * path that update uses.
		 */
		private void forceFinishReload() {
			cCannon.setCooldown(0f);
			onCartridgeReloadFinished(true);
		}

		private void onCartridgeReloadFinished(boolean forced) {
			VisibilityComponent reloadTipVisib = VisibilityComponent.get(reloadTip);
			reloadTipVisib.setVisible(false);

			cCannon.setCartridgeCapacity(GameMath.getCartridgeCapacity(cCannon));
		}

		private void onCartridgeReloadStarted() {
			// The reload tip is held back while the upgrade tip is showing;
			// UpgradeTipHideCompletion shows it later if it is still needed.
			if (!EntityUtils.isVisible(upgradeTip)) {
				showReloadTip();
			}
		}

		private void showReloadTip() {
			reloadTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
					reloadTip, reloadTipCustomAction,
					BuildingTipUtil.createTipAppearAction());
		}

		private class UpgradeTipHideCompletion implements Runnable {
			@Override
			public void run() {
				// Runs at the end of the upgrade tip's show, hide or click action; it brings back
				// the reload tip only if the cartridge is still empty and the building is active.
				if (cCannon.getAmmoInCartridge() == 0 && !cBuilding.isDeactivatedOrBuildingInProcess()) {
					VisibilityComponent reloadVisib = VisibilityComponent.get(reloadTip);
					reloadVisib.setVisible(true);
				}
			}
		}

		private boolean tryShoot(float delta) {
			// controller.tmpVec2 is a shared scratch vector; aimToNearestEnemy fills it with the
			// offset from midPos to the target.
			Vector2 tmpVec2 = controller.tmpVec2;
			if (!aimToNearestEnemy(delta, tmpVec2)) {
				return false;
			}
			// Example: a target 200 units to the right with a top radius of 20 gives (20, 0), so
			// the bullet appears 20 units right of midPos.
			tmpVec2.setLength(cannonTopRadius);

			final GameContext ctx = this.ctx;
			final Entity bullet = BulletProducer.create(ctx,
					midPos.x + tmpVec2.x,
					midPos.y + tmpVec2.y,
					Const.Bullet.SPEED_SLOW, tmpVec2.angle(),
					GameMath.evalCannonRange(cCannon),
					GameMath.evalCannonDmg(cCannon, cBuilding),
					BulletType.FREEZE,
					null);
			BulletComponent bulletComponent = BulletComponent.get(bullet);
			// Freeze rate, duration and area come from the cannon's upgrades and are carried by
			// the bullet to whatever it hits.
			bulletComponent.freeze(
					GameMath.evalCannonFreezeRate(cCannon),
					GameMath.evalCannonFreezeDuration(cCannon),
					GameMath.evalBulletFreezeRange(cCannon));

			ctx.getEngine().addEntity(bullet);

			final Engine engine = ctx.getEngine();
			final Entity particle = engine.createEntity();
			// The muzzle effect sits at the bullet's start, is turned to the shot angle, and
			// removes itself when it finishes.
			DrawableUtils.initParticles(ctx, particle, "cannon-freeze-shot0");
			RenderLayerComponent.get(particle).setLayer(RenderLayers.TOP_EFFECTS);
			PositionComponent.get(particle).set(PositionComponent.get(bullet));
			ParticleEffectComponent.get(particle).setRemoveOnCompletion(true);
			ParticleUtils.rotateEffect(ParticleEffectComponent.get(particle).getEffect(), tmpVec2.angle());
			engine.addEntity(particle);

			return true;
		}

		private boolean aimToNearestEnemy(float delta, Vector2 outVec) {
			EnemyController.Node target = findNearestEnemyInRange();
			if (target == null) {
				return false;
			}

			// outVec becomes target minus midPos; callers read it as the aim direction.
			target.getPos().get(outVec).sub(midPos);

			// The vector angle is shifted by 90 degrees to match the top's rotation; a target
			// straight to the right (angle 0) needs rotation 90.
			float angleToTarget = MathUtilsExt.normalizeAngleOnce(outVec.angle() + 90f);
			float maxAngleRate = delta * rotationSpeed;
			float rotationAngle = MathUtilsExt.normalizeAngleDiffOnce(angleToTarget - cRotationCannonTop.getRotation());
			// If the remaining turn is smaller than one frame's step, the top snaps onto the
			// target and the aim counts as done. Otherwise it turns by the full step toward the
			// sign of the difference: from 0 toward 100 with delta 0.1 it moves to 24 and returns
			// false.
			if (Math.abs(rotationAngle) < maxAngleRate) {
				cRotationCannonTop.setRotation(angleToTarget);
				return true;
			}

			float newAngle = cRotationCannonTop.getRotation() + maxAngleRate * Math.signum(rotationAngle);
			cRotationCannonTop.setRotation(MathUtilsExt.normalizeAngleOnce(newAngle));
			return false;
		}

		private EnemyController.Node findNearestEnemyInRange() {
			// The nearest enemy that passes the filter is found first, and only then is the range
			// checked; the negated comparison keeps an enemy exactly at the range edge.
			final EnemyController.Node node = controller.mapController.findNearestEnemy(midPos.x, midPos.y, freezeController.alreadyFrozenFilter);
			if (node != null
					&& !(Vector2.dst(midPos.x, midPos.y, node.getPos().getX(), node.getPos().getY()) > GameMath.evalCannonRange(cCannon))) {
				return node;
			}

			return null;
		}

		/**
		 * After IDLE_ROTATION_TIME of idle frames the top turns back toward rotation 0 and, if the
		 * cartridge is not full, one round is added every IDLE_RELOAD_TIME. Both timers advance
		 * only inside onIdle, and onActive cancels them along with the rotation action.
		 */
		private class IdleController implements Pool.Poolable, Runnable {
			private final Timer rotationTimer = new Timer();
			private final Timer reloadTimer = new Timer();
			private Action rotateToDefaultAction;
			private boolean inDefaultPos = true;

			private final Timer.Listener rotationTimerListener = new Timer.Listener() {
				@Override
				public void onTimeUp() {
					// Nothing to do if the top is already at its default angle or is still turning
					// there.
					if (inDefaultPos || rotateToDefaultAction != null) return;

					rotateCannonToDefaultAngle();

					if (!reloadTimer.isRunning() && cCannon.getCartridgeCapacity() > cCannon.getAmmoInCartridge()) {
						reloadTimer.start(IDLE_RELOAD_TIME, reloadTimerListener);
					}
				}
			};

			private final Timer.Listener reloadTimerListener = new Timer.Listener() {
				@Override
				public void onTimeUp() {
					final int newCapacity = cCannon.getCartridgeCapacity();
					// min keeps the ammo within the current capacity, which upgrades can change.
					final int newAmmo = Math.min(cCannon.getAmmoInCartridge() + 1, newCapacity);
					cCannon.setAmmoInCartridge(newAmmo);
					if (cCannon.getAmmoInCartridge() < newCapacity) {
						reloadTimer.start(IDLE_RELOAD_TIME, this);
					}
				}
			};

			void onActive() {
				rotationTimer.reset();
				reloadTimer.reset();
				inDefaultPos = false;

				if (rotateToDefaultAction != null) {
					controller.entityActionSystem.removeAction(cannonTop, rotateToDefaultAction);
					rotateToDefaultAction = null;
				}
			}

			void onIdle(float dt) {
				// The rotation timer starts once per idle stretch, and only if the top has moved
				// away from its default angle.
				if (!rotationTimer.isRunning() && !inDefaultPos) {
					rotationTimer.start(IDLE_ROTATION_TIME, rotationTimerListener);
				}
				rotationTimer.update(dt);
				reloadTimer.update(dt);
			}

			@Override
			public void run() {
				// Runs as the last step of the rotate-to-default sequence, marking the top as back
				// in place.
				rotateToDefaultAction = null;
				inDefaultPos = true;
			}

			@Override
			public void reset() {
				inDefaultPos = true;
				rotationTimer.reset();
				reloadTimer.reset();
				rotateToDefaultAction = null;
				cGeneral = null;
			}

			private void rotateCannonToDefaultAngle() {
				// Turns by the negated current rotation at 120 degrees per second with sine
				// easing; a top at 90 degrees takes 0.75 s to return.
				final float rotateAngle = MathUtilsExt.normalizeAngleDiffOnce(-cRotationCannonTop.getRotation());
				rotateToDefaultAction = Actions.sequence(
						ActionsSpatial.rotateBy(rotateAngle, Math.abs(rotateAngle) / 120f, Interpolation.sine),
						Actions.run(this));
				controller.entityActionSystem.addAction(cannonTop, rotateToDefaultAction);
			}
		}

		private void createRangeIndicator(float yOffset) {
			rangeIndicator = ctx.getEngine().createEntity();

			DrawableUtils.initActor(ctx, rangeIndicator, new CannonRangeIndicator(ctx));
			RenderLayerComponent.get(rangeIndicator).setLayer(RenderLayers.CANNON_RANGE);
			// The indicator follows the cannon's position, is raised by yOffset to the cannon's
			// middle, and is deleted together with the cannon.
			rangeIndicator.add(EntityUtils.component(ctx, SpatialBindComponent.class)
					.init(entity)
					.setBindPosition(true));

			Color color = ColorComponent.get(rangeIndicator).getColor();
			color.a = 0.5f;

			PositionComponent pos = PositionComponent.get(rangeIndicator);
			pos.set(0, yOffset);
			PositionOriginComponent.get(rangeIndicator).setOrigin(Align.center);

			final SizeComponent cSize = SizeComponent.get(rangeIndicator);
			setRangeIndicatorSize(cSize);
			EntityUtils.bindDeletion(ctx, rangeIndicator, entity);

			// The indicator is resized whenever the range is upgraded; the diameter is twice the
			// range, so range 150 gives 300 by 300.
			cCannon.getRangeUpgrade().signal.add(new Listener<Upgrade>() {
				@Override
				public void receive(Signal<Upgrade> signal, Upgrade object) {
					setRangeIndicatorSize(cSize);
				}
			});

			// Stays hidden until a tap on the building plays the indicator's show action.
			VisibilityComponent.get(rangeIndicator).setVisible(false);
			ctx.getEngine().addEntity(rangeIndicator);
		}

		private void setRangeIndicatorSize(SizeComponent cSize) {
			float rangeDiam = GameMath.evalCannonRange(cCannon) * 2f;
			cSize.set(rangeDiam, rangeDiam);
		}

		private void createReloadTip() {
			reloadTip = BuildingTipProducer.create(ctx, "tip-reload", entity,
					new Runnable() {
						@Override
						public void run() {
							forceFinishReload();
						}
					});
			VisibilityComponent visibility = VisibilityComponent.get(reloadTip);
			visibility.setVisible(false);

			ctx.getEngine().addEntity(reloadTip);
		}

		private void createUpgradeTip() {
			upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity,
					new Runnable() {
						@Override
						public void run() {
							// A click on the tip opens the upgrade popup, plays the tip's click
							// action and stops the indicator; the popup's close listener hides the
							// indicator.
							showUpgradePopup();

							upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
									upgradeTip, upgradeTipCustomAction,
									BuildingTipUtil.createTipOnClickAction(
											Actions.run(upgradeTipHideCompletion)));

							controller.entityActionSystem.clearActions(rangeIndicator);
						}
					});
			VisibilityComponent visibility = VisibilityComponent.get(upgradeTip);
			visibility.setVisible(false);

			ctx.getEngine().addEntity(upgradeTip);
		}

		private void showUpgradePopup() {
			// Availability is checked again because it can change between the tap and the click on
			// the tip.
			if (!isUpgradeAvailable()) {
				return;
			}

			FreezeCannonUpgradeHandler upgradeContext = new FreezeCannonUpgradeHandler(ctx, entity);

			ShowUpgradePopupEvent.dispatch(ctx.getEvents(), upgradeContext, new ShowUpgradePopupEvent.CloseListener() {
				@Override
				public void onUpgradePopupClosed() {
					controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
				}
			});
		}

		private void createTop(int topIndex) {
			// Takes the previous top out of the visual parts before the new one is created; on the
			// first call cannonTop is still null.
			removeVisualPart(cannonTop);

			String topTextureName = "cannon-freezer" + topIndex;

			cannonTop = CannonUtil.createTop(ctx, entity, topTextureName);
			cRotationCannonTop = RotationComponent.get(cannonTop);
			// The muzzle radius is the top's height times a rate that depends on the texture name.
			cannonTopRadius = SizeComponent.get(cannonTop).getHeight() * CannonUtil.resolveCannonTopRadiusRate(topTextureName);

			addVisualPart(cannonTop);
		}

		private int evalCannonTopIndex() {
			return CannonUtil.evalCannonTopIndex(cCannon);
		}

		@Override
		public void reset() {
			// Drops the entity references and resets the idle helper, which also clears cGeneral.
			super.reset();

			freezeController = null;
			cCannon = null;
			cannonTop = null;
			idleController.reset();
		}
	}
}
