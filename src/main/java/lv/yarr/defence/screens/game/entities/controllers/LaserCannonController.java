/*
 * Drives every laser cannon building, meaning each entity that has both a LaserCannonComponent and
 * a GeneralCannonComponent. Each such entity gets a pooled Node that builds a rotating top, a
 * range indicator and an upgrade tip, and listens to the cannon's upgrade signals so it can swap
 * images and rebuild a live beam. On every frame of the mission phase, the node's LaserController
 * picks a target (an enemy in range first, otherwise the active spawn), turns the top toward it,
 * and fires a timed beam entity after a cooldown. The IdleController turns the top back to zero
 * once no target has been seen for a second. The outer controller routes game events to the nodes:
 * it hides tips, clears targets when an enemy dies, and stuns a cannon when an enemy deactivates
 * it.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.MathUtilsExt;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.ModifiableFloat;
import lv.yarr.defence.data.LaserCannonData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.CannonUtil;
import lv.yarr.defence.screens.game.entities.actors.CannonRangeIndicator;
import lv.yarr.defence.screens.game.entities.actors.CannonTop;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.components.EnemySpawnComponent;
import lv.yarr.defence.screens.game.entities.components.LaserBeamComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.LaserCannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipHideRequestEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeathEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.entities.producers.LaserBeamProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.upgrades.LaserCannonUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;
import lv.yarr.defence.utils.GameDataUtil;

public class LaserCannonController extends CommonBuildingController<LaserCannonController.Node> {

    /**
     * Holds the per-cannon state. It implements ChangeListener so that changes to the building's
     * damage rate reach a beam that is already firing.
     */
    public static class Node extends CommonBuildingNode implements ModifiableFloat.ChangeListener {
        private Entity cannonTop;
        private Entity upgradeTip;
        private Entity rangeIndicator;
        private RotationComponent cRotationCannonTop;
        private Action upgradeTipCustomAction;
        private LaserCannonComponent cCannon;
        private GeneralCannonComponent cGeneral;

        /**
         * Turn speed in degrees per second, used only while no beam exists; at a delta of 1/60 s
         * the top turns at most 4 degrees per frame.
         */
        private final float rotationSpeed = 240f;
        /**
         * Centre of the cannon: the entity position raised by half the entity height. Range
         * checks, target angles and the beam start point are all measured from here, so
         * onPositionChanged must keep it current.
         */
        private final Vector2 midPos = new Vector2();
        private float cannonMidYOffset;
        private float cannonTopRadius;
        /**
         * The last applied image indices. Upgrade listeners compare new indices against these so
         * that visuals are only ever replaced when an index grows.
         */
        private int lastCannonTopIndex;
        private int lastCannonDecorationIndex;
        private int lastCannonBottomIndex;
        private final LaserController laserController = new LaserController();
        private final IdleController idleController = new IdleController();

        public void init(LaserCannonController controller, Entity entity, GameContext ctx) {
            super.init(controller, entity, ctx);

            cCannon = LaserCannonComponent.get(entity);
            cGeneral = GeneralCannonComponent.get(entity);

            cBuilding.getDamageRate().addChangeListener(this);

            // cannonMidYOffset must be set before onPositionChanged and createRangeIndicator run,
            // because both read it; with a zero offset the centre would sit at the base of the
            // entity.
            cannonMidYOffset = SizeComponent.get(entity).getHeight() / 2f;
            onPositionChanged();

            // The top and bottom handlers need cCannon, which is why they come after the component
            // lookups. Their listeners are added to the signals before the range indicator's own
            // listener.
            registerTopHandler();
            registerBottomHandler();
            createUpgradeTip();
            createRangeIndicator(cannonMidYOffset);

            // Click processing handling
            final Node self = this;
            Actor actor = ActorComponent.get(self.entity).getActor();
            // Arguments follow libGDX ActorGestureListener: a half tap-square size of 20, a 0.4 s
            // tap-count interval, the shared long-press duration and a 0.15 s maximum fling delay.
            actor.addListener(new ActorGestureListener(20, 0.4f, Const.UX.LONG_PRESS_DURATION, 0.15f) {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Ignore taps if tips are visible or if user trying to pan the camera
                    if (!self.hasVisibleTips() && !ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
                        // When no upgrade is available, the tap ends here: no tip, no range
                        // indicator and no event.
                        if (!isUpgradeAvailable()) {
                            return;
                        }

                        self.showUpgradeTip();
                        // Actions already running on the indicator, such as a hide, are cleared
                        // first so they cannot run alongside the new full-show action.
                        controller.entityActionSystem.clearActions(rangeIndicator);
                        controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorFullAction());
                        // When handle receives this event, it hides the tips of every node except
                        // this one, so only one upgrade tip is open at a time.
                        BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), self.entity);
                    }
                }
            });

            addVisualPart(entity);
        }

        private void registerTopHandler() {
            // The baseline indices and the first top are set up before the listener is registered,
            // so the first upgrade signal has something to compare against.
            lastCannonTopIndex = evalCannonTopIndex();
            lastCannonDecorationIndex = evalCannonDecorationIndex();
            createTop(lastCannonTopIndex, lastCannonDecorationIndex);

            Listener upgradeListener = new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    int newCannonTopIndex = evalCannonTopIndex();
                    int newCannonDecorationIndex = evalCannonDecorationIndex();
                    // The top is rebuilt only when either index increases. The old top entity is
                    // removed from the engine first, and createTop then drops it from the visual
                    // parts and replaces the reference.
                    if (newCannonTopIndex > lastCannonTopIndex || newCannonDecorationIndex > lastCannonDecorationIndex) {
                        lastCannonTopIndex = newCannonTopIndex;
                        lastCannonDecorationIndex = newCannonDecorationIndex;
                        ctx.getEngine().removeEntity(cannonTop);
                        createTop(lastCannonTopIndex, lastCannonDecorationIndex);
                    }

                    // This runs on every upgrade signal, even when the images stay the same, so
                    // that a live beam is rebuilt with the new range, damage and duration.
                    laserController.onUpgrade();
                }
            };

            // Register top listeners.
            cCannon.getDurationUpgrade().signal.add(upgradeListener);
            cCannon.getDamageUpgrade().signal.add(upgradeListener);
            cCannon.getRangeUpgrade().signal.add(upgradeListener);
        }

        private void registerBottomHandler() {
            lastCannonBottomIndex = evalCannonBottomIndex();
            // Region names are 1-based, so a bottom index of 0 selects region "pl1" in the "game"
            // atlas.
            updateBottomRegion(lastCannonBottomIndex + 1);

            Listener upgradeListener = new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    int newCannonBottomIndex = evalCannonBottomIndex();
                    // The bottom region only moves forward; an index that is equal or lower leaves
                    // the current image in place.
                    if (newCannonBottomIndex > lastCannonBottomIndex) {
                        lastCannonBottomIndex = newCannonBottomIndex;
                        updateBottomRegion(lastCannonBottomIndex + 1);
                    }
                }
            };

            // Register listeners.
            cCannon.getDurationUpgrade().signal.add(upgradeListener);
            cCannon.getDamageUpgrade().signal.add(upgradeListener);
            cCannon.getRangeUpgrade().signal.add(upgradeListener);
        }

        private void updateBottomRegion(int index) {
            DrawableUtils.changeRegion(ctx, getEntity(), "game", "pl" + index);
        }

        private int evalCannonBottomIndex() {
            return CannonUtil.evalCannonBottomIndex(cCannon);
        }

        @Override
        public Entity getEntity() {
            return entity;
        }

        /**
         * Swaps the stored tip action through BuildingTipUtil so that only one custom tip action
         * at a time is tracked for the tip entity.
         */
        private void showUpgradeTip() {
            // Update current tip action with a new one
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipFullAction());
        }

        /**
         * Acts only while the tip is visible. Hiding an already hidden tip dispatches no hide
         * event and does not touch the range indicator.
         */
        public void hideUpgradeTip() {
            boolean visible = VisibilityComponent.get(upgradeTip).isVisible();
            if (visible) {
                // Update current tip action with a new one
                upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                        controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                        BuildingTipUtil.createTipHideAction());

                // Hide range indicator
                controller.entityActionSystem.clearActions(rangeIndicator);
                controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());

                // Notify the event
                BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
            }
        }

        /**
         * Builds a fresh LaserCannonUpgradeHandler on each call and checks whether any upgrade can
         * be paid for with the given amount.
         */
        private boolean hasAvailableUpgrades(double argentAmount) {
            return GameDataUtil.hasAvailableUpgrade(new LaserCannonUpgradeHandler(ctx, entity), argentAmount);
        }

        private boolean hasVisibleTips() {
            return EntityUtils.isVisible(upgradeTip);
        }

        @Override
        void onPositionChanged() {
            // Recomputes midPos from the entity position; this must follow any move of the cannon,
            // or targeting will use the old centre.
            PositionComponent cPos = PositionComponent.get(entity);
            midPos.set(cPos.getX(), cPos.getY() + cannonMidYOffset);
        }

        @Override
        public void update(float delta) {
            // The base update always runs first; the laser logic below is skipped while the
            // building is deactivated, still under construction, or upgrading when
            // stopDuringUpgrade is set.
            super.update(delta);

            if (cBuilding.isDeactivatedOrBuildingInProcess()) {
                return;
            }
            if (stopDuringUpgrade && cBuilding.isUpgrading()) {
                return;
            }

            laserController.update(delta);
        }

        @Override
        protected void onDeactivationActions(boolean deactivate) {
            // Deactivation clears the target, which also removes any beam, and stops the highlight
            // animation. Both the base and the top fade out over 0.3 s, while reactivation fades
            // them in over 0.1 s. Old actions are cleared first so the fades cannot overlap.
            if (deactivate) {
                laserController.onDeactivation();

                // Remove highlight animation.
                Actor actor = ActorComponent.get(this.entity).getActor();
                actor.removeAction(highlightAnimation);

                // Deactivation
                controller.entityActionSystem.clearActions(cannonTop);
                controller.entityActionSystem.clearActions(this.entity);
                controller.entityActionSystem.addAction(this.entity, ActionsDrawable.fadeOut(0.3f));
                controller.entityActionSystem.addAction(cannonTop, ActionsDrawable.fadeOut(0.3f));
            } else {
                // Activation
                controller.entityActionSystem.clearActions(cannonTop);
                controller.entityActionSystem.clearActions(this.entity);
                controller.entityActionSystem.addAction(this.entity, ActionsDrawable.fadeIn(0.1f));
                controller.entityActionSystem.addAction(cannonTop, ActionsDrawable.fadeIn(0.1f));
            }
        }

        /**
         * The indicator is a separate entity bound to the cannon's position, centred at the
         * cannon's mid height and drawn on the range layer. It starts hidden and is deleted
         * together with the cannon.
         */
        private void createRangeIndicator(float midYOffset) {
            rangeIndicator = ctx.getEngine().createEntity();

            // Image
            CannonRangeIndicator actor = new CannonRangeIndicator(ctx);
            DrawableUtils.initActor(ctx, rangeIndicator, actor);
            RenderLayerComponent cRenderLayer = RenderLayerComponent.get(rangeIndicator);
            cRenderLayer.setLayer(RenderLayers.CANNON_RANGE);

            // Attributes
            rangeIndicator.add(EntityUtils.component(ctx, SpatialBindComponent.class)
                    .init(this.entity).setBindPosition(true));

            ColorComponent cColor = ColorComponent.get(rangeIndicator);
            // The indicator is drawn at half opacity.
            cColor.getColor().a = 0.5f;

            PositionComponent cPos = PositionComponent.get(rangeIndicator);
            cPos.set(0, midYOffset);

            PositionOriginComponent cOrigin = PositionOriginComponent.get(rangeIndicator);
            cOrigin.setOrigin(Align.center);

            final SizeComponent cSize = SizeComponent.get(rangeIndicator);
            setRangeIndicatorSize(cSize);

            // Append deletion
            EntityUtils.bindDeletion(ctx, rangeIndicator, this.entity);

            // Range upgrade listener
            final Node self = this;
            // This third listener on the range upgrade only resizes the indicator; it fires
            // alongside the top and bottom handlers registered earlier.
            cCannon.getRangeUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    self.setRangeIndicatorSize(cSize);
                }
            });

            // Meta
            VisibilityComponent cVisibility = VisibilityComponent.get(rangeIndicator);
            cVisibility.setVisible(false);

            ctx.getEngine().addEntity(rangeIndicator);
        }

        private void setRangeIndicatorSize(SizeComponent sizeComponent) {
            float range = GameMath.evalCannonRange(cCannon);
            // The indicator is sized as a diameter, so a range of 150 gives a 300 by 300 circle.
            sizeComponent.set(range * 2f, range * 2f);
        }

        private void createUpgradeTip() {
            final Node self = this;
            // Clicking the tip opens the upgrade popup, switches the tip to its on-click action
            // and stops the indicator's actions. The popup's close listener later adds the
            // indicator's hide action.
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity, new Runnable() {
                @Override
                public void run() {
                    // Show upgrade window.
                    self.showUpgradePopup();
                    // Swap current tip action to the next one.
                    self.upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                            controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                            BuildingTipUtil.createTipOnClickAction());

                    controller.entityActionSystem.clearActions(rangeIndicator);
                }
            });

            VisibilityComponent cVisibility = VisibilityComponent.get(upgradeTip);
            cVisibility.setVisible(false);

            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup() {
            if (!isUpgradeAvailable()) {
                return;
            }

            LaserCannonUpgradeHandler upgradeHandler = new LaserCannonUpgradeHandler(ctx, this.entity);
            ShowUpgradePopupEvent.dispatch(ctx.getEvents(), upgradeHandler, new ShowUpgradePopupEvent.CloseListener() {
                @Override
                public void onUpgradePopupClosed() {
                    // When the controller reference is null at the time the popup closes, the hide
                    // action for the indicator is skipped.
                    if (controller != null) {
                        // Add actions to hide the indicator for the range of the cannon.
                        controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
                    }
                }
            });
        }

        /**
         * @param index 0-based index of the cannon top image.
         * @param subIndex index of the decoration image, 0 for no decoration.
         */
        private void createTop(int index, int subIndex) {
            // The top image is "l" plus the 1-based index, so index 0 gives "l1". A decoration
            // named "ls" plus subIndex is added only when subIndex is not 0.
            final String bottomImageName = "l" + (index + 1);
            // The previous top is removed from the visual parts before cannonTop is reassigned; on
            // the first call cannonTop is still null here.
            removeVisualPart(cannonTop);
            if (subIndex == 0) {
                cannonTop = CannonUtil.createTop(ctx, this.entity, bottomImageName);
            } else {
                cannonTop = CannonUtil.createTop(ctx, this.entity, bottomImageName, "ls" + subIndex);
            }

            cRotationCannonTop = RotationComponent.get(cannonTop);

            SizeComponent cSizeCannonTop = SizeComponent.get(cannonTop);
            // The top radius is the image height times a rate looked up from the image name. Beam
            // placement uses 0.45 of this radius as the muzzle offset.
            float relativeRadius = CannonUtil.resolveCannonTopRadiusRate(bottomImageName);
            cannonTopRadius = cSizeCannonTop.getHeight() * relativeRadius;

            // Disable extra light
            ActorComponent cActor = cannonTop.getComponent(ActorComponent.class);
            // The cast requires CannonUtil.createTop to give the top a CannonTop actor.
            CannonTop actor = (CannonTop) cActor.getActor();
            actor.disableLight();

            addVisualPart(cannonTop);
        }

        private int evalCannonTopIndex() {
            return CannonUtil.evalCannonTopIndex(cCannon);
        }

        private int evalCannonDecorationIndex() {
            return CannonUtil.evalCannonDecorationIndex(cCannon);
        }

        @Override
        public void reset() {
            super.reset();
            cCannon = null;
            cGeneral = null;
            cannonTop = null;
            idleController.reset();
            laserController.reset();
        }

        /**
         * Unlike a tap, this uses the appear action and skips both the upgrade-availability check
         * and the range indicator.
         */
        public void showUpgradeTipForce() {
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipAppearAction());
        }

        /**
         * Forwarded by the outer controller for every enemy death; only the node whose current
         * target is that enemy reacts.
         */
        void onEnemyDeath(Entity enemy) {
            laserController.onEnemyDeath(enemy);
        }

        @Override
        public void onGamePhaseChanged(GamePhase phase) {
            super.onGamePhaseChanged(phase);
            this.laserController.onGamePhaseChanged();
        }

        /**
         * Called by the damage-rate ModifiableFloat registered in init.
         */
        @Override
        public void onChange() {
            laserController.onDamageChanged();
        }

        /**
         * Run is the completion callback of the rotate-back sequence; it marks the top as resting
         * at the default angle.
         */
        private class IdleController implements Pool.Poolable, Runnable {
            /**
             * Delay in seconds between the last frame that had a target and the start of the
             * rotation back to zero.
             */
            private static final float ROTATION_TIME = 1.0f;

            private Action rotateToDefaultAction;
            private final Timer rotationTimer = new Timer();
            private boolean inDefaultPos = true;

            private final Timer.Listener rotationTimerListener = new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    // A rotation starts only if the top is still away from its default angle and
                    // no return rotation is already running.
                    if (!inDefaultPos && rotateToDefaultAction == null) {
                        rotateCannonToDefaultAngle();
                    }
                }
            };

            /**
             * Called on every frame that has a target. It restarts the idle delay from zero and
             * cancels any return rotation that is in progress.
             */
            void onActive() {
                // Reset and deactivate the timer
                rotationTimer.reset();
                inDefaultPos = false;

                if (rotateToDefaultAction != null) {
                    controller.entityActionSystem.removeAction(cannonTop, rotateToDefaultAction);
                    rotateToDefaultAction = null;
                }
            }

            void onIdle(float delta) {
                // Start a timer to perform rotation later
                if (!rotationTimer.isRunning() && !inDefaultPos) {
                    rotationTimer.start(ROTATION_TIME, rotationTimerListener);
                }

                rotationTimer.update(delta);
            }

            @Override
            public void run() {
                // Rotate to default pos action is completed

                rotateToDefaultAction = null;
                inDefaultPos = true;
            }

            @Override
            public void reset() {
                inDefaultPos = true;
                rotationTimer.reset();
                rotateToDefaultAction = null;
            }

            private void rotateCannonToDefaultAngle() {
                // Rotate back to the zero angle along the shortest way.
                float angle = MathUtilsExt.normalizeAngleDiffOnce(-cRotationCannonTop.getRotation());
                rotateToDefaultAction = Actions.sequence(
                        ActionsSpatial.rotateBy(angle, Math.abs(angle) / 120.0f, Interpolation.sine),
                        Actions.run(this)
                );

                controller.entityActionSystem.addAction(cannonTop, rotateToDefaultAction);
            }
        }

        /**
         * Owns the target and the single beam entity for this cannon. The beam fields are either
         * all set or all null, apart from after destroyBeam.
         */
        private class LaserController implements Pool.Poolable {
            private Entity target;
            private Entity beam;
            private PositionComponent beamPos;
            private RotationComponent beamRotation;
            private LaserBeamComponent cBeam;

            /**
             * Seconds to wait, while aimed, before a beam is created. It is set back to 1 whenever
             * a beam's lifetime runs out.
             */
            private float cooldown = 1f;

            public void update(float delta) {
                // Outside the mission phase nothing happens, not even idle rotation.
                if (ctx.getSessionData().getGamePhase() != GamePhase.MISSION) {
                    return;
                }

                // Check for target validity
                if (target != null && EnemySpawnComponent.mapper.has(target)) {
                    boolean reassignTarget = false;

                    if (!controller.enemySpawnController.isSpawnActive() || controller.enemySpawnController.isActiveSpawnInDeathState()) {
                        // Enemy died or disappeared => retarget.
                        reassignTarget = true;
                    } else {
                        // An enemy in range has priority over the spawn => retarget.
                        EnemyController.Node enemy = findNearestEnemyInRange();
                        if (enemy != null) {
                            reassignTarget = true;
                        }
                    }

                    if (reassignTarget) {
                        resetTarget();
                    }
                }

                // Interrupt laser beaming for entities out of range
                if (target != null && EnemyComponent.mapper.has(target) && !checkEnemyInRange(target)) {
                    resetTarget();
                }

                // Find new target.
                if (target == null) {
                    // The search is skipped while a valid target is kept. With nothing found, only
                    // the idle timer advances this frame.
                    target = findNearestTarget();

                    if (target == null) {
                        idleController.onIdle(delta);
                        return; // No targets - can't do anything.
                    }
                }

                idleController.onActive();

                final float targetAngle = evalTargetAngle();
                // Vector2.angle gives 0 degrees along +x, counter-clockwise. The top's rotation is
                // that angle plus 90, so a target straight to the right needs a rotation of 90.
                final float angle = MathUtilsExt.normalizeAngleOnce(targetAngle + 90f);
                if (beam != null) {
                    // If beam exists, cannon should rotate with maximum speed possible
                    cRotationCannonTop.setRotation(angle);
                } else {
                    // Otherwise, it rotates with a realistic load-independent speed
                    float maxAngle = rotationSpeed * delta;
                    // Without a beam the top turns at most rotationSpeed times delta. With a delta
                    // of 0.05 and a 30 degree gap, it turns 12 degrees and returns, so no cooldown
                    // passes until it is aimed.
                    float angleDiff = MathUtilsExt.normalizeAngleDiffOnce(angle - cRotationCannonTop.getRotation());
                    if (Math.abs(angleDiff) < maxAngle) {
                        cRotationCannonTop.setRotation(angle);
                    } else {
                        float signedMaxAngle = maxAngle * Math.signum(angleDiff);
                        float newAngle = Node.this.cRotationCannonTop.getRotation() + signedMaxAngle;
                        cRotationCannonTop.setRotation(MathUtilsExt.normalizeAngleOnce(newAngle));
                        return;
                    }
                }

                // Process beam shooting logic
                if (beam == null) {
                    // The cooldown only counts down on frames where the top is already aimed and
                    // no beam exists.
                    if (cooldown > 0) {
                        cooldown -= delta;
                        return;
                    } else {
                        // Create beam

                        createBeam();

                        // A new beam starts with zero width and grows to full width over 0.2 s.
                        ScaleComponent cScale = ScaleComponent.get(beam);
                        cScale.setScaleX(0);
                        controller.entityActionSystem.addAction(beam, ActionsSpatial.scaleXTo(1.0f, 0.2f, Interpolation.pow2Out));
                    }
                }
                // This also runs on the frame the beam is created, so the beam is positioned and
                // stretched before it is first drawn.
                updateBeam(targetAngle);

                if (beam != null) {
                    LaserBeamComponent cLaserBeam = LaserBeamComponent.get(beam);
                    // The beam's lifetime is reduced each frame; when it reaches zero, destroyBeam
                    // removes the beam and the cooldown starts again.
                    cLaserBeam.setLifeTime(cLaserBeam.getLifeTime() - delta);
                    if (cLaserBeam.getLifeTime() <= 0) {
                        destroyBeam();
                    }
                }
            }

            private float evalTargetAngle() {
                final PositionComponent targetPos = PositionComponent.get(target);
                // This uses the controller's shared temporary vector, so the angle is read out
                // before any other code reuses it.
                Vector2 tmpVec2 = controller.tmpVec2;
                targetPos.get(tmpVec2).sub(midPos);
                return tmpVec2.angle();
            }

            private void updateBeam(float angle) {
                Vector2 tmpVec2 = controller.tmpVec2;
                // The beam starts 0.45 of the top radius from the centre, along the target angle,
                // and is rotated by -90 to match the top's offset.
                tmpVec2.set(cannonTopRadius * 0.45f, 0).setAngle(angle);
                beamPos.set(midPos.x + tmpVec2.x, midPos.y + tmpVec2.y);
                beamRotation.setRotation(angle - 90);

                if (target != null) {
                    final PositionComponent targetPos = PositionComponent.get(target);

                    // The beam is stretched to reach the target. With a distance of 200, a top
                    // radius of 40 (an offset of 18) and a beam height of 100, scaleY becomes
                    // 1.82.
                    float distToTarget = targetPos.get().dst(midPos) - cannonTopRadius * 0.45f;
                    float beamHeight = SizeComponent.get(beam).getHeight();
                    ScaleComponent.get(beam).setScaleY(distToTarget / beamHeight);
                }
            }

            private void createBeam() {
                float range = GameMath.evalCannonRange(cCannon);
                // The beam length is the range minus the muzzle offset; for example, a range of
                // 200 and a radius of 40 give 182.
                float beamLength = range - cannonTopRadius * 0.45f;

                beam = LaserBeamProducer.create(ctx, entity, beamLength,
                        GameMath.evalCannonDps(cCannon, cBuilding),
                        GameMath.evalCannonDuration(cCannon));
                beamPos = PositionComponent.get(beam);
                beamRotation = RotationComponent.get(beam);
                cBeam = LaserBeamComponent.get(beam);

                ctx.getSounds().playShotCannonFreeze();
            }

            private void destroyBeam() {
                ctx.getEngine().removeEntity(beam);
                beam = null;
                cooldown = 1f;
            }

            /**
             * Any enemy in range wins over the spawn; only when none is in range is the active,
             * non-dying spawn considered.
             */
            private Entity findNearestTarget() {
                // The enemy has a priority over the spawn
                EnemyController.Node enemy = findNearestEnemyInRange();
                if (enemy != null) {
                    return enemy.getEntity();
                }

                // Otherwise target the active spawn if it's in range
                final EnemySpawnController spawnController = controller.enemySpawnController;
                if (spawnController.isSpawnActive() && !spawnController.isActiveSpawnInDeathState()) {
                    if (checkSpawnInRange(spawnController.getActiveSpawn())) {
                        return spawnController.getActiveSpawn();
                    }
                }

                // No targets found
                return null;
            }

            private EnemyController.Node findNearestEnemyInRange() {
                // Only the nearest enemy to the cannon centre is tested against the range.
                final EnemyController.Node nearestEnemy = controller.mapController.findNearestEnemy(midPos.x, midPos.y);
                if (nearestEnemy != null && checkEnemyInRange(nearestEnemy.getEntity())) {
                    return nearestEnemy;
                }
                return null;
            }

            private boolean checkSpawnInRange(Entity spawn) {
                // Spawns are hit from one tile further away than enemies.
                return checkEntityInRange(spawn, controller.tileSize);
            }

            private boolean checkEnemyInRange(Entity enemy) {
                return checkEntityInRange(enemy, 0);
            }

            private boolean checkEntityInRange(Entity entity, float extraRange) {
                final PositionComponent entityPos = PositionComponent.get(entity);
                float dist = Vector2.dst(midPos.x, midPos.y, entityPos.getX(), entityPos.getY());
                float range = GameMath.evalCannonRange(cCannon);
                // The range check is inclusive, so a target exactly at the range distance counts
                // as in range.
                return dist <= range + extraRange;
            }

            /**
             * Only a live beam is updated here; a new beam takes its dps from the current values
             * when it is created.
             */
            void onDamageChanged() {
                if (beam != null) {
                    cBeam.setDps(GameMath.evalCannonDps(cCannon, cBuilding));
                }
            }

            /**
             * Replaces a live beam with one built from the upgraded values. The new beam has no
             * grow action and the cooldown is left unchanged.
             */
            void onUpgrade() {
                if (beam != null) {
                    controller.getEngine().removeEntity(beam);
                    createBeam();
                    updateBeam(evalTargetAngle());
                }
            }

            void onGamePhaseChanged() {
                resetTarget();
            }

            void onEnemyDeath(Entity enemy) {
                if (target == enemy) {
                    resetTarget();
                }
            }

            void onDeactivation() {
                resetTarget();
            }

            @Override
            public void reset() {
                target = null;
                nullifyFields();
            }

            /**
             * The beam is removed without touching the cooldown, which is already at zero or
             * below. The next target can therefore be fired on as soon as the top is aimed at it.
             */
            private void resetTarget() {
                target = null;
                if (beam != null) {
                    controller.getEngine().removeEntity(beam);
                    nullifyFields();
                }
            }

            private void nullifyFields() {
                beam = null;
                beamPos = null;
                beamRotation = null;
                cBeam = null;
            }
        }
    }

    private static final float IDLE_ROTATION_TIME = 1.0f;
    /**
     * Returned by findNodeWithAvailableUpgrades when no node qualifies.
     */
    public static final int NODE_NOT_FOUND = -1;

    public LaserCannonController(GameContext ctx) {
        // Nodes are created only for entities that have both cannon components.
        super(ctx, Family
                .all(LaserCannonComponent.class, GeneralCannonComponent.class)
                .get(), Node.class);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        // The controller registers for camera touches, building deactivation and enemy deaths,
        // which the branches of handle then route.
        ctx.getEvents().addHandler(this,
                WorldCameraHandlesTouchEvent.class,
                EnemyDeactivateBuildingEvent.class,
                EnemyDeathEvent.class);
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
    public void handle(EventInfo eventInfo, EventParams params) {
        super.handle(eventInfo, params);
        if (eventInfo instanceof BuildingUpgradeTipAppearsEvent) {
            Entity source = ((BuildingUpgradeTipAppearsEvent) eventInfo).getEntity();
            hideUpgradeTip(source);
        } else if (eventInfo instanceof WorldCameraHandlesTouchEvent) {
            // A null source matches no node entity, so every visible tip is hidden.
            hideUpgradeTip(null);
        } else if (eventInfo instanceof EnemyDeactivateBuildingEvent) {
            EnemyDeactivateBuildingEvent event = (EnemyDeactivateBuildingEvent) eventInfo;
            // Deactivation events for buildings of other kinds are ignored; only a matching node
            // is stunned for the event's duration.
            if (family.matches(event.getBuilding())) {
                Node node = findNode(event.getBuilding());
                node.onStunDeactivation(event.getDuration());
            }
        } else if (eventInfo instanceof EnemyDeathEvent) {
            // Every node receives the death, and each one compares it with its own target.
            for (Node node : nodes) {
                node.onEnemyDeath(((EnemyDeathEvent) eventInfo).getEnemy());
            }
        }
    }

    public Node findCannon(LaserCannonData cannonData) {
        for (Node cannon : nodes) {
            // Matches by reference to the building data, not by equality of its values.
            if (cannon.cBuilding.getBuildingData() == cannonData) return cannon;
        }
        return null;
    }

    public int getNodesCount() {
        return nodes.size;
    }

    /**
     * Returns the index in nodes of the first cannon that shows no tip and has an affordable
     * upgrade. The index is meant for showTipAt and is only valid while nodes is unchanged.
     */
    public int findNodeWithAvailableUpgrades(double argentAmount) {
        for (int i = 0; i < nodes.size; i++) {
            Node node = nodes.get(i);
            if (!node.hasVisibleTips() && node.hasAvailableUpgrades(argentAmount)) {
                return i;
            }
        }
        return NODE_NOT_FOUND;
    }

    public void showTipAt(int index) {
        // An index outside nodes throws; this path does not check upgrade availability.
        if (index < 0 || index >= nodes.size) {
            throw new IllegalArgumentException();
        }

        Node node = nodes.get(index);
        node.showUpgradeTip();
    }

    private void hideUpgradeTip(Entity source) {
        for (int i = 0; i < nodes.size; i++) {
            Node otherNode = nodes.get(i);

            // Hide all tips except the caller source
            if (otherNode.entity != source) {
                otherNode.hideUpgradeTip();
            }
        }
    }
}
