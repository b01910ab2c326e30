/*
 * Runs collateral cannon buildings: each entity that has both cannon components gets a Node, which
 * counts down the cooldown, offers a fire tip once enemies are in range and, when that tip is
 * tapped, fires one bullet at every enemy in range. The controller forwards game events and phase
 * or construction-mode changes to all nodes, so that at most one upgrade tip stays open and shoot
 * tips follow the current mode. Each node also owns three helper entities: a rotating cannon top,
 * a range circle and the fire and upgrade tips. Node.init must run before any update, since it
 * creates all of these.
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
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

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
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.CannonUtil;
import lv.yarr.defence.screens.game.entities.actors.CannonRangeIndicator;
import lv.yarr.defence.screens.game.entities.components.BulletType;
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;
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
import lv.yarr.defence.screens.game.systems.entityactions.actions.SequenceAction;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.upgrades.CollateralCannonUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class CollateralCannonController extends CommonBuildingController<CollateralCannonController.Node> {

    /**
     * Scratch buffer shared by every node for range queries. findEnemiesInRange clears and refills
     * it on each call, so a returned array is only valid until the next query from any node.
     */
    private final Array<EnemyController.Node> tmpEnemies = new Array<>();

    public CollateralCannonController(GameContext ctx) {
        super(ctx,
                Family.all(
                        CollateralCannonComponent.class,
                        GeneralCannonComponent.class
                ).get(),
                Node.class);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // These handlers are removed again in removedFromEngine. Both events are global: a camera
        // touch closes every tip, and a deactivation event may name a building of another type.
        ctx.getEvents().addHandler(this,
                WorldCameraHandlesTouchEvent.class,
                EnemyDeactivateBuildingEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        super.handle(eventInfo, eventParams);

        // When one cannon's upgrade tip appears, all other cannons close theirs, so only one
        // upgrade tip is open at a time.
        if (eventInfo instanceof BuildingUpgradeTipAppearsEvent) {
            hideUpgradeTip(((BuildingUpgradeTipAppearsEvent) eventInfo).getEntity());

        } else if (eventInfo instanceof WorldCameraHandlesTouchEvent) {
            // Null matches no node, so a world-camera touch closes the upgrade tip of every
            // cannon.
            hideUpgradeTip(null);

        } else if (eventInfo instanceof EnemyDeactivateBuildingEvent) {
            EnemyDeactivateBuildingEvent event = (EnemyDeactivateBuildingEvent) eventInfo;

            // The deactivation event can target any building. The family check keeps findNode from
            // looking up an entity this controller does not track.
            if (family.matches(event.getBuilding())) {
                findNode(event.getBuilding()).onStunDeactivation(event.getDuration());
            }
        }
    }

    @Override
    protected void onGamePhaseChanged() {
        super.onGamePhaseChanged();
        // The shoot tip's visibility depends on the game phase and on construction mode, so every
        // node re-evaluates it when either changes.
        updateNodesShootTipVisibility();
    }

    @Override
    protected void onGameConstructionModeChanged() {
        super.onGameConstructionModeChanged();
        updateNodesShootTipVisibility();
    }

    private void updateNodesShootTipVisibility() {
        for (Node node : nodes) {
            node.updateShootTipVisibility();
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    protected void initializeNode(Entity e, Node node) {
        node.init(this, e, ctx);
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
        node.update(deltaTime);
    }

    /**
     * Closes the upgrade tip of every node whose entity is not exceptTipOf, compared by reference.
     * Nodes whose tip is already hidden are left untouched by Node.hideUpgradeTip.
     */
    private void hideUpgradeTip(Entity exceptTipOf) {
        for (int i = 0; i < nodes.size; i++) {
            Node node = nodes.get(i);
            if (node.entity != exceptTipOf) {
                node.hideUpgradeTip();
            }
        }
    }

    public static class Node extends CommonBuildingNode {

        /**
         * Centre of the cannon body in world space: the building position raised by half its
         * height. Range queries and bullet spawns are measured from this point.
         */
        private final Vector2 midPos = new Vector2();

        private Entity cannonTop;
        private RotationComponent cRotationCannonTop;
        /**
         * Distance from midPos to the spot where bullets appear before scaling, taken from the top
         * sprite's height times a per-asset rate.
         */
        private float cannonTopRadius;
        private Actor actor;

        private CollateralCannonComponent cTower;

        private Entity shootTip;
        private Action shootTipCustomAction;
        /**
         * Logical "fire tip offered" flag. It can be true while the tip entity is hidden, for
         * example during construction mode, so visibility is derived from it and never the
         * reverse.
         */
        private boolean shootTipShowing;

        /**
         * Kept so a new shot can cancel the previous spin of the cannon top before starting
         * another.
         */
        private SequenceAction shootAction;

        private Entity rangeIndicator;

        private Entity upgradeTip;
        private Action upgradeTipCustomAction;
        private final UpgradeTipHideCompletion upgradeTipHideCompletion =  new UpgradeTipHideCompletion();

        private float cannonMidYOffset;
        private CollateralCannonController cannonController;
        private GeneralCannonComponent cGeneral;

        /**
         * Order matters here: cannonMidYOffset must be set before onPositionChanged builds midPos,
         * and cTower must be set before createRangeIndicator, which reads the range and subscribes
         * to range upgrades. updateCooldown and updateRange run last to seed the component from
         * its current upgrade levels.
         */
        public void init(CollateralCannonController controller, Entity e, GameContext ctx) {
            super.init(controller, e, ctx);

            cannonController = controller;

            cannonMidYOffset = SizeComponent.get(e).getHeight() / 2;

            onPositionChanged();
            createTop(0);

            actor = ActorComponent.get(e).getActor();
            cTower = CollateralCannonComponent.get(e);
            cGeneral = GeneralCannonComponent.get(e);

            // Upgrade signals recompute the derived stats. Cooldown and range upgrades write new
            // values into the component, while damage is evaluated fresh at each shot, so it needs
            // no stored update.
            cTower.getDamageUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
                    onUpgrade();
                }
            });
            cTower.getCooldownUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
                    updateCooldown();
                    onUpgrade();
                }
            });
            cTower.getRangeUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
                    updateRange();
                    onUpgrade();
                }
            });

            actor.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // Taps are ignored while either tip is already on screen or the camera is
                    // panning, so a drag across the building does not open the upgrade tip.
                    if (EntityUtils.isVisible(shootTip)
                            || EntityUtils.isVisible(upgradeTip)
                            || ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
                        return;
                    }
                    if (!isUpgradeAvailable()) {
                        return;
                    }

                    showUpgradeTip();
                    showRangeIndicator();
                }
            });

            shootTipShowing = false;
            createUpgradeTip();
            createRangeIndicator(cannonMidYOffset);
            createShootTip();

            updateCooldown();
            updateRange();

            addVisualPart(e);
        }

        private void updateRange() {
            // The computed range is stored on the component because findEnemiesInRange reads
            // cTower.getRange() every frame.
            cTower.setRange(GameMath.evalCollateralRange(cTower));
        }

        private void updateCooldown() {
            cTower.setCooldown(GameMath.evalCollateralCooldown(cTower));
        }

        private void showUpgradeTip() {
            // Any running tip action is swapped for the full show action. The appear event then
            // makes the controller close other cannons' upgrade tips.
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipFullAction(Actions.run(upgradeTipHideCompletion))
            );
            BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
        }


        @Override
        void onPositionChanged() {
            PositionComponent cPos = PositionComponent.get(entity);
            // Called from init and whenever the building moves, so midPos follows the entity. It
            // uses the cached half height, not the live size.
            midPos.set(cPos.getX(), cPos.getY() + cannonMidYOffset);
        }

        @Override
        public void update(float delta) {
            super.update(delta);

            // Inactive, still-building or (when stopDuringUpgrade is set) upgrading cannons
            // neither count down their cooldown nor offer a shot, and nothing happens during the
            // IDLE phase.
            if (cBuilding.isDeactivatedOrBuildingInProcess()) return;
            if (stopDuringUpgrade && cBuilding.isUpgrading()) return;
            if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) return;

            // While cooling down, the timer only decreases. Once ready, the tip follows the
            // enemies: it appears when the first enemy enters the range and is withdrawn when the
            // range empties, without spending the cooldown.
            if (!cTower.readyToShoot()) {
                cTower.subtractCooldownTime(delta);
            } else {
                Array<EnemyController.Node> enemiesInRange = findEnemiesInRange();
                if (shootTipShowing && enemiesInRange.size == 0) {
                    hideShootTip();
                } else if (!shootTipShowing && enemiesInRange.size > 0) {
                    tryShowShootTip();
                }
            }
        }

        @Override
        protected void onDeactivationActions(boolean deactivated) {
            // Existing actions on the body and top are cleared first so that an unfinished fade
            // cannot fight the new one. Deactivation fades out over 0.3 s and also withdraws the
            // shoot tip and highlight; reactivation fades back in over 0.1 s.
            if (deactivated) {
                hideShootTip();
                actor.removeAction(highlightAnimation);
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

        private void createShootTip() {
            // Tapping the "tip-fire" tip is the only path to shoot(). The tip starts hidden and is
            // revealed only through tryShowShootTip.
            shootTip = BuildingTipProducer.create(ctx, "tip-fire", entity, new Runnable() {
                @Override
                public void run() {
                    shoot();
                }
            });
            VisibilityComponent.get(shootTip).setVisible(false);
            ctx.getEngine().addEntity(shootTip);
        }

        private void updateShootTipVisibility() {
            // Does nothing while no shot is offered, so a phase or mode change cannot reveal a tip
            // that was never offered.
            if (!shootTipShowing) return;
            VisibilityComponent.get(shootTip).setVisible(evalShootTipVisibility());
        }

        private boolean evalShootTipVisibility() {
            // Visible only outside the IDLE phase and outside construction mode.
            return ctx.getSessionData().getGamePhase() != GamePhase.IDLE && !ctx.getSessionData().isConstructionModeEnabled();
        }

        private void tryShowShootTip() {
            if (shootTipShowing) return;

            // Repeats the readiness and activity checks, and will not offer a shot while the
            // upgrade tip is visible. In that case update retries on later frames, because the
            // flag stays false.
            if (cTower.readyToShoot()
                    && !cBuilding.isDeactivatedOrBuildingInProcess()
                    && !VisibilityComponent.get(upgradeTip).isVisible()) {

                shootTipShowing = true;
                // The appear action is started even when the tip then stays hidden by
                // updateShootTipVisibility, so the tip is already in place once construction mode
                // ends.
                shootTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                        controller.entityActionSystem, shootTip, shootTipCustomAction,
                        BuildingTipUtil.createTipAppearAction()
                );
                updateShootTipVisibility();
            }
        }

        private void showRangeIndicator() {
            // Clearing first restarts the range circle's show sequence instead of queuing it
            // behind a hide that is still running.
            controller.entityActionSystem.clearActions(rangeIndicator);
            controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorFullAction());
        }

        private void shoot() {
            ctx.getSounds().playShotCannonFreeze();

            Array<EnemyController.Node> enemiesInRange = findEnemiesInRange();
            for (EnemyController.Node enemy : enemiesInRange) {
                // Direction from the cannon centre to the enemy, written into the controller's
                // shared tmpVec2. Example: with midPos (0, 0), an enemy at (100, 0) and
                // cannonTopRadius 20, the length becomes 16, so the bullet spawns at (16, 0)
                // heading at angle 0.
                Vector2 bulletDir = enemy.getPos().get(controller.tmpVec2).sub(midPos);

                // Spawn bullets near the edge of the cannon top
                bulletDir.setLength(cannonTopRadius * 0.8f);
                // Range and damage are evaluated from the current upgrades at the moment of
                // firing. The bullet's range equals the detection range, so a bullet can reach the
                // farthest enemy that was targeted.
                Entity bullet = BulletProducer.create(ctx,
                        midPos.x + bulletDir.x,
                        midPos.y + bulletDir.y,
                        Const.Bullet.SPEED_FAST,
                        bulletDir.angle(),
                        GameMath.evalCollateralRange(cTower),
                        GameMath.evalCollateralDmg(cTower, cBuilding),
                        BulletType.COLLATERAL,
                        null
                );
                ctx.getEngine().addEntity(bullet);
            }

            // Starts the cooldown and withdraws the tip. The next tip is offered only when update
            // finds the cannon ready again and enemies present.
            cTower.cooldown();
            hideShootTip();

            if (shootAction != null) {
                controller.entityActionSystem.removeAction(cannonTop, shootAction);
            }
            // The top spins one full turn over 0.75 s, easing out, and then snaps to rotation 0,
            // so repeated shots always end at the same angle.
            shootAction =Actions.sequence(
                    ActionsSpatial.rotateBy(360, 0.75f, Interpolation.pow2Out),
                    ActionsSpatial.rotateTo(0)
            );
            controller.entityActionSystem.addAction(cannonTop, shootAction);
        }

        private Array<EnemyController.Node> findEnemiesInRange() {
            Array<EnemyController.Node> tmpEnemies = cannonController.tmpEnemies;
            tmpEnemies.clear();
            // Searches a circle of cTower.getRange() around midPos. An empty result leaves the
            // array at size 0, which update reads as "withdraw the tip".
            controller.mapController.findEnemiesInArea(midPos.x, midPos.y, cTower.getRange(), tmpEnemies);
            return tmpEnemies;
        }

        public void hideShootTip() {
            // The flag guard makes repeated calls harmless. Removing the tip's action stops an
            // appear animation that is still running from showing the tip again after it is
            // hidden.
            if (!shootTipShowing) return;

            shootTipShowing = false;
            controller.entityActionSystem.removeAction(shootTip, shootTipCustomAction);
            VisibilityComponent.get(shootTip).setVisible(false);
        }

        public void hideUpgradeTip() {
            // Only a visible tip is closed. The tip hide, the range circle hide and the
            // hide-request event are issued together, so they stay in step.
            if (VisibilityComponent.get(upgradeTip).isVisible()) {
                upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                        controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                        BuildingTipUtil.createTipHideAction(Actions.run(upgradeTipHideCompletion))
                );

                controller.entityActionSystem.clearActions(rangeIndicator);
                controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
                BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
            }
        }

        private void createTop(int level) {
            // The previous top, if any, is detached from the visual parts before a new one
            // replaces it.
            removeVisualPart(cannonTop);
            // The level is appended to the base name, so level 0 loads "cannon-collateral0". The
            // same name selects the radius rate for cannonTopRadius.
            String cannonTopAssetName = "cannon-collateral" + level;
            cannonTop = CannonUtil.createCollateralCannonTop(ctx, entity, cannonTopAssetName);
            cRotationCannonTop = RotationComponent.get(cannonTop);
            cannonTopRadius = SizeComponent.get(cannonTop).getHeight() * CannonUtil.resolveCannonTopRadiusRate(cannonTopAssetName);
            addVisualPart(cannonTop);
        }

        private void createRangeIndicator(float midYOffset) {
            rangeIndicator = ctx.getEngine().createEntity();
            Actor indicatorActor = new CannonRangeIndicator(ctx);
            DrawableUtils.initActor(ctx, rangeIndicator, indicatorActor);

            RenderLayerComponent.get(rangeIndicator).setLayer(RenderLayers.CANNON_RANGE);

            // The indicator follows the building's position. Its own position (0, midYOffset) is
            // an offset from the building, which centres the circle on midPos.
            rangeIndicator.add(EntityUtils.component(ctx, SpatialBindComponent.class)
                    .init(entity)
                    .setBindPosition(true));

            ColorComponent cRangeIndColor = ColorComponent.get(rangeIndicator);
            // The range circle is drawn at half opacity.
            cRangeIndColor.getColor().a = 0.5f;

            final PositionComponent pRange = PositionComponent.get(rangeIndicator);
            pRange.set(0, midYOffset);

            PositionOriginComponent cRangeOrigin = PositionOriginComponent.get(rangeIndicator);
            cRangeOrigin.setOrigin(Align.center);

            final SizeComponent cSize = SizeComponent.get(rangeIndicator);
            // The size is set now and again on each range upgrade through the listener below. This
            // keeps the circle matching the range the cannon fires at.
            setRangeIndicatorSize(cSize);

            // The indicator is deleted together with the building, since it is a separate engine
            // entity.
            EntityUtils.bindDeletion(ctx, rangeIndicator, entity);

            cTower.getRangeUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
                    setRangeIndicatorSize(cSize);
                }
            });

            VisibilityComponent cVisibility = VisibilityComponent.get(rangeIndicator);
            cVisibility.setVisible(false);

            ctx.getEngine().addEntity(rangeIndicator);
        }

        private void setRangeIndicatorSize(SizeComponent cRangeSize) {
            // Size is the diameter. Example: a range of 150 gives a 300 × 300 circle, centred on
            // the building because the origin is Align.center.
            float rangeDiameter = GameMath.evalCollateralRange(cTower) * 2;
            cRangeSize.set(rangeDiameter, rangeDiameter);
        }

        private void createUpgradeTip() {
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity, new Runnable() {
                @Override
                public void run() {
                    // Tapping the upgrade tip opens the popup, plays the tip's click animation and
                    // freezes the range circle where it is. The popup's close listener later hides
                    // the circle.
                    showUpgradePopup();

                    upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                            controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                            BuildingTipUtil.createTipOnClickAction(Actions.run(upgradeTipHideCompletion))
                    );
                    controller.entityActionSystem.clearActions(rangeIndicator);
                }
            });
            VisibilityComponent.get(upgradeTip).setVisible(false);
            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup() {
            // The popup opens only when an upgrade is available. The click animation in the caller
            // runs either way.
            if (!isUpgradeAvailable()) return;
            ShowUpgradePopupEvent.dispatch(ctx.getEvents(),
                    new CollateralCannonUpgradeHandler(ctx, entity),
                    new ShowUpgradePopupEvent.CloseListener() {
                        @Override
                        public void onUpgradePopupClosed() {
                            // Once the popup closes, the range circle that was frozen when the tip
                            // was tapped is faded away.
                            controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
                        }
                    });
        }

        @Override
        public void reset() {
            // Drops the node's references to the context, the components, the actor and the
            // upgrade tip so that a pooled node holds no links to the removed entity. init must
            // run again before reuse.
            super.reset();
            cTower = null;
            controller = null;
            actor = null;
            cGeneral = null;
            ctx = null;
            upgradeTip = null;
            cBuilding = null;
        }

        private void onUpgrade() {}

        private class UpgradeTipHideCompletion implements Runnable {
            @Override
            public void run() {
            }
        }
    }
}
