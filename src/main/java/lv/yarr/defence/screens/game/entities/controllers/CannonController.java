/*
 * Drives every cannon building in the world. Each frame a cannon counts down its cooldown, turns
 * its rotating top toward the nearest enemy in range (or toward a live spawn point close enough),
 * fires one bullet per shot, and starts a reload once the cartridge is empty. The controller
 * creates a CannonNode for each entity that has both cannon components and passes events on to the
 * nodes: a camera touch hides every upgrade tip, an appearing tip hides those of the other
 * cannons, and a stun event deactivates the matching cannon. Each node owns extra entities (the
 * top, a reload tip, an upgrade tip and a range ring) and rebuilds or resizes them when upgrade
 * signals fire. After a cannon has been idle for a while, a nested helper turns the top back to
 * rotation zero and refills the cartridge one round at a time.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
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

import lv.yarr.defence.data.CannonData;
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
import lv.yarr.defence.screens.game.entities.actors.CannonRangeIndicator;
import lv.yarr.defence.screens.game.entities.components.BulletComponent;
import lv.yarr.defence.screens.game.entities.components.BulletType;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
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
import lv.yarr.defence.screens.game.upgrades.CannonUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;
import lv.yarr.defence.utils.GameDataUtil;

public class CannonController extends CommonBuildingController<CannonController.CannonNode> {

    /**
     * Seconds between each single round added back while idle; the reload timer restarts itself
     * with this value until the cartridge is full.
     */
    private static final float IDLE_RELOAD_TIME = 1f;
    /**
     * Seconds of uninterrupted idle frames before the top starts turning back to its default
     * angle.
     */
    private static final float IDLE_ROTATION_TIME = 1f;

    public CannonController(GameContext ctx) {
        // Only entities carrying both CannonComponent and GeneralCannonComponent get a CannonNode.
        super(ctx, Family.all(CannonComponent.class, GeneralCannonComponent.class).get(), CannonNode.class);
    }

    /**
     * Sentinel index returned by findNodeWithAvailableUpgrades when no cannon qualifies; passing
     * it to showTipAt throws.
     */
    public static final int NODE_NOT_FOUND = -1;

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        // These two event types are registered here in addition to whatever the parent registers.
        ctx.getEvents().addHandler(this,
                WorldCameraHandlesTouchEvent.class,
                EnemyDeactivateBuildingEvent.class);
    }

    @Override
    protected void initializeNode(Entity entity, CannonNode node) {
        // init reads CannonComponent, SizeComponent, PositionComponent and ActorComponent, so
        // these must already be on the entity.
        node.init(this, entity, ctx);
    }

    @Override
    protected void processNode(CannonController.CannonNode node, float deltaTime) {
        node.update(deltaTime);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Parent handling runs first; the cannon-specific reactions below come after it.
        super.handle(info, params);
        // The announcing cannon is skipped, so among cannons only its tip stays open.
        if (info instanceof BuildingUpgradeTipAppearsEvent){
            hideUpgradeTip(((BuildingUpgradeTipAppearsEvent)info).getEntity());
        } else if (info instanceof WorldCameraHandlesTouchEvent){
            // Null matches no node entity, so every cannon hides its upgrade tip when the camera
            // takes the touch.
            hideUpgradeTip(null);
        } else if (info instanceof EnemyDeactivateBuildingEvent){
            EnemyDeactivateBuildingEvent event = (EnemyDeactivateBuildingEvent) info;
            // The event can name any building; the family test limits the stun to cannons handled
            // by this controller.
            if (family.matches(event.getBuilding()))
                findNode(event.getBuilding()).onStunDeactivation(event.getDuration());
        }
    }

    /**
     * Compares the data object by identity (==), not equals; returns null when no node holds it.
     */
    public CannonNode findCannon(CannonData cannonData){
        for (CannonNode node : nodes) {
            if (node.cBuilding.getBuildingData() == cannonData) return node;
        }
        return null;
    }

    public int getNodesCount(){
        return nodes.size;
    }

    /**
     * Scans in node order and returns the first index whose cannon shows no tip and has an upgrade
     * affordable within budget; the index is meant for showTipAt.
     */
    public int findNodeWithAvailableUpgrades(double budget){
        for (int i = 0; i < nodes.size; i++) {
            if (!nodes.get(i).hasVisibleTips() && nodes.get(i).hasAvailableUpgrades(budget)){
                return i;
            }
        }
        return NODE_NOT_FOUND;
    }
    public void showTipAt(int nodeIndex){
        // Only indices valid for the current node list are accepted; e.g. -1 or nodes.size throws.
        if (nodeIndex < 0 || nodeIndex >= nodes.size) throw new IllegalArgumentException();
        nodes.get(nodeIndex).showUpgradeTip();
    }

    /**
     * The target is skipped by reference; with null, no node is skipped.
     */
    private void hideUpgradeTip(Entity target){
        for (int i = 0; i < nodes.size; i++) {
            CannonNode node = nodes.get(i);
            if (node.entity == target) continue;
            node.hideUpgradeTip();
        }
    }

    public static class CannonNode extends CommonBuildingNode {

        protected CannonComponent cCannon;
        protected GeneralCannonComponent cGeneral;

        /**
         * Replaced whenever an upgrade raises the top index, so cRotationCannonTop and
         * cannonTopRadius are re-read together with it in createTop.
         */
        private Entity cannonTop;
        private RotationComponent cRotationCannonTop;

        private Entity reloadTip;
        /**
         * The last custom action on each tip is kept so that the next show or hide animation is
         * handed the previous one through BuildingTipUtil.removeAndAddNewAction.
         */
        private Action reloadTipCustomAction;
        private Entity upgradeTip;
        private Action upgradeTipCustomAction;
        private Entity rangeIndicator;

        /**
         * Half the base height; the cannon's centre sits this far above its position, and both
         * midPos and the range ring offset use it.
         */
        private float cannonMidYOffset;

        /**
         * Highest top sprite index shown so far; the upgrade listener only swaps to a larger
         * index, never back.
         */
        private int lastCannonTopIndex;
        /**
         * Top height times a per-sprite rate; bullets spawn at 70% of this distance from midPos.
         */
        private float cannonTopRadius;

        private float cartridgeCooldown;
        private float nextShotCooldown;

        /**
         * With deltaTime 1/60 the top turns 4 degrees per frame, so a 180 degree swing takes 0.75
         * s.
         */
        private final float rotationSpeed = 240f; // Degrees per second
        /**
         * World-space centre of the cannon, used as the origin for aiming, range checks and bullet
         * spawn; kept current by onPositionChanged.
         */
        private final Vector2 midPos = new Vector2();

        /**
         * One reusable runnable runs at the end of every upgrade tip animation; it shows the
         * reload tip if the cartridge emptied while the upgrade tip was open.
         */
        private final UpgradeTipHideCompletion upgradeTipHideCompletion = new UpgradeTipHideCompletion();

        /**
         * Previous bullet, kept so a quick follow-up shot at nearly the same angle can pass its
         * tail to the producer; cleared in update once that tail becomes null.
         */
        private BulletComponent lastShotBullet;
        private float timeAfterLastShot; // Time after last cannon shot
        /**
         * Starts at -1000 so the first shot never passes the 15 degree test, because
         * Vector2.angle() lies in 0..360.
         */
        private float lastShotAngle = -1000f;

        private final IdleController idleController = new IdleController();

        public void init(CannonController controller, Entity entity, GameContext ctx) {
            super.init(controller, entity, ctx);
            this.cCannon = CannonComponent.get(entity);
            this.cGeneral = GeneralCannonComponent.get(entity);
            //Calculate max amount of ammo in cartridge (level based)
            cCannon.setCartridgeCapacity(GameMath.getCartridgeCapacity(cCannon));

            // Must be set before onPositionChanged, since midPos adds this offset.
            cannonMidYOffset = SizeComponent.get(entity).getHeight()/2f;
            onPositionChanged();

            lastCannonTopIndex = evalCannonTopIndex();
            createTop(lastCannonTopIndex);
            // Shared by all four upgrade signals; any upgrade re-evaluates the top index and
            // rebuilds the top only when the index grew, removing the old top entity from the
            // engine first.
            Listener<Upgrade> upListener = new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    int cId = evalCannonTopIndex();
                    if (cId > lastCannonTopIndex){
                        lastCannonTopIndex = cId;
                        ctx.getEngine().removeEntity(cannonTop);
                        createTop(lastCannonTopIndex);
                    }
                }
            };
            cCannon.getDamageUpgrade().signal.add(upListener);
            cCannon.getSpeedUpgrade().signal.add(upListener);
            cCannon.getRangeUpgrade().signal.add(upListener);
            cCannon.getCartridgeUpgrade().signal.add(upListener);

            // A cannon that starts with an empty cartridge begins in reload: its cooldown is the
            // full reload time, and the empty branch of update finishes the reload when the
            // cooldown hits zero.
            if (cCannon.getAmmoInCartridge() == 0){
                cCannon.setCooldown(GameMath.getCartridgeReloadTime(cCannon));
            }
            nextShotCooldown = GameMath.getCartridgeShotCooldown(cCannon);

            createReloadTip();
            createUpgradeTip();
            createRangeIndicator(cannonMidYOffset);

            addVisualPart(entity);

            ActorComponent cActor = ActorComponent.get(this.entity);
            // libGDX gesture settings: tap square half-size 20, tap count interval 0.4 s, the
            // project long-press duration, fling delay 0.15 s.
            cActor.getActor().addListener(new ActorGestureListener(20, 0.4f, Const.UX.LONG_PRESS_DURATION, 0.15f) {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // A tap opens the upgrade tip only when no tip is showing, the camera is not
                    // panning and an upgrade is available.
                    if (EntityUtils.isVisible(reloadTip)) return;
                    if (EntityUtils.isVisible(upgradeTip)) return;
                    WorldCameraSystem cameraSystem = ctx.getSystem(WorldCameraSystem.class);
                    if (cameraSystem.isCameraHandlingPan()) return;
                    if (!isUpgradeAvailable()) return;
                    showUpgradeTip();
                }
            });
        }

        @Override
        public Entity getEntity(){
            return entity;
        }

        private void showUpgradeTip(){
            // Swaps in the full tip animation, restarts the range ring's show animation from a
            // cleared state, then dispatches the event that makes handle hide the other cannons'
            // tips.
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipFullAction(Actions.run(upgradeTipHideCompletion))
            );
            controller.entityActionSystem.clearActions(rangeIndicator);
            controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorFullAction());
            BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
        }

        public void hideUpgradeTip(){
            // Acts only while the tip is visible, so repeated calls from handle neither restart
            // animations nor resend the hide event.
            if (VisibilityComponent.get(upgradeTip).isVisible()){
                upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                        BuildingTipUtil.createTipHideAction(Actions.run(upgradeTipHideCompletion))
                );
                controller.entityActionSystem.clearActions(rangeIndicator);
                controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
                BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
            }
        }

        private boolean hasAvailableUpgrades(double budget){
            // A new upgrade handler is built on each call.
            return GameDataUtil.hasAvailableUpgrade(new CannonUpgradeHandler(ctx, entity), budget);
        }

        /**
         * Lets findNodeWithAvailableUpgrades skip cannons that already show either tip.
         */
        private boolean hasVisibleTips(){
            return VisibilityComponent.get(upgradeTip).isVisible()
                    || VisibilityComponent.get(reloadTip).isVisible();
        }

        @Override
        void onPositionChanged(){
            PositionComponent cPos = PositionComponent.get(entity);
            midPos.set(cPos.getX(), cPos.getY() + cannonMidYOffset);
        }

        @Override
        public void update(float deltaTime) {
            // The parent update and the bullet tracking below run even while the cannon is
            // deactivated, because they come before the early returns.
            super.update(deltaTime);

            // Once the previous bullet's tail is gone it cannot be chained, so it is dropped;
            // otherwise time since that shot keeps growing.
            if (lastShotBullet != null && lastShotBullet.getTail() == null){
                lastShotBullet = null;
            }
            if (lastShotBullet != null) {
                timeAfterLastShot += deltaTime;
            }

            // Cooldown, aiming and firing freeze while deactivated, under construction, or
            // upgrading when stopDuringUpgrade is set.
            if (cBuilding.isDeactivatedOrBuildingInProcess()) return;
            if (stopDuringUpgrade && cBuilding.isUpgrading()) return;

            // Cooldown
            cCannon.setCooldown(Math.max(0, cCannon.getCooldown() - deltaTime));

            // Check ammo and shoot
            if (cCannon.getAmmoInCartridge() > 0){
                // Do we have shot cooldown?
                if (cCannon.getCooldown() == 0){
                    // Try to shoot
                    if (tryShoot(deltaTime)){
                        ctx.getSounds().playShotCannon();

                        // E.g. with 3 rounds: after the first and second shots the short per-shot
                        // cooldown applies; after the third the cartridge is empty, the reload
                        // time applies and the reload tip appears.
                        if (cCannon.getAmmoInCartridge() > 0){
                            nextShotCooldown = GameMath.getCartridgeShotCooldown(cCannon);
                            cCannon.setCooldown(nextShotCooldown);
                        } else {
                            cartridgeCooldown = GameMath.getCartridgeReloadTime(cCannon);
                            cCannon.setCooldown(cartridgeCooldown);
                            onCartridgeReloadStarted();
                        }
                        idleController.onActive();
                    } else {
                        // tryShoot returns false when there is no target or the top is still
                        // turning; both count as idle frames.
                        idleController.onIdle(deltaTime);
                    }
                } else {
                    // During the per-shot cooldown the top keeps tracking the target, so it is
                    // already aimed when the cooldown ends.
                    boolean rotated = aimToNearestTarget(deltaTime, controller.tmpVec2);
                    if (!rotated) {
                        idleController.onIdle(deltaTime);
                    } else {
                        idleController.onActive();
                    }
                }
            } else {
                // The cartridge is empty and the reload time has elapsed; the reload tip is hidden
                // and the capacity recomputed.
                if (cCannon.getCooldown() == 0) {
                    cCannon.setCooldown(0f);
                    onCartridgeReloadFinished(false);
                }
            }
        }

        @Override
        protected void onDeactivationActions(boolean deactivated) {
            // When deactivated is true the cannon and its top fade out over 0.3 s and the highlight is
            // stopped. Otherwise both fade back in over 0.1 s.
            if (deactivated) {
                // The highlight is stopped only on deactivation; actions on both entities are
                // cleared first so the new fade does not run alongside an earlier one.
                ActorComponent.get(entity).getActor().removeAction(highlightAnimation);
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

        /**
         * Triggered by tapping the reload tip; ends the reload at once, whatever time was left.
         */
        private void forceFinishReload(){
            cCannon.setCooldown(0f);
            onCartridgeReloadFinished(true);
        }

        private void onCartridgeReloadFinished(boolean fastSpend) {
            VisibilityComponent.get(reloadTip).setVisible(false);
            cCannon.setCartridgeCapacity(GameMath.getCartridgeCapacity(cCannon));
        }

        private void onCartridgeReloadStarted() {
            // The reload tip is not shown over an open upgrade tip; UpgradeTipHideCompletion shows
            // it later, when that tip's animation ends.
            if (!EntityUtils.isVisible(upgradeTip)){
                showReloadTip();
            }
        }

        private void showReloadTip(){
            reloadTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, reloadTip, reloadTipCustomAction,
                    BuildingTipUtil.createTipAppearAction()
            );
        }

        private boolean tryShoot(float deltaTime) {
            // Shared scratch vector; aimToNearestTarget leaves the offset from midPos to the
            // target in it.
            Vector2 distVec = controller.tmpVec2;
            boolean rotated = aimToNearestTarget(deltaTime, distVec);
            // Fires only in the frame where the top is aligned within one rotation step.
            if (!rotated) return false;

            // Rescaled to the muzzle offset; e.g. cannonTopRadius 40 spawns the bullet 28 units
            // from midPos along the aim direction.
            distVec.setLength(cannonTopRadius * 0.7f);
            float angle = distVec.angle();

            Entity upgradedBullet = null;
            // A shot within 0.15 s of the previous one and within 15 degrees of its angle passes
            // that bullet's tail as upgradedBullet; e.g. 92 and 100 degrees 0.1 s apart qualify,
            // 92 and 110 do not.
            if (lastShotBullet != null
                    && lastShotBullet.getTail() != null
                    && timeAfterLastShot < 0.15f && Math.abs(angle - lastShotAngle) < 15f){
                upgradedBullet = lastShotBullet.getTail();
            }
            lastShotAngle = angle;

            Entity bullet = BulletProducer.create(ctx,
                    midPos.x + distVec.x,
                    midPos.y + distVec.y,
                    Const.Bullet.SPEED_REGULAR,
                    angle,
                    GameMath.evalCannonRange(cCannon),
                    GameMath.evalCannonDmg(cCannon, cBuilding),
                    BulletType.NORMAL,
                    upgradedBullet);
            ctx.getEngine().addEntity(bullet);
            // One round per shot; update reads what remains to choose between shot cooldown and
            // reload.
            cCannon.setAmmoInCartridge(cCannon.getAmmoInCartridge() - 1);
            lastShotBullet = bullet.getComponent(BulletComponent.class);
            timeAfterLastShot = 0;

            // Muzzle flash at the bullet's spawn point, turned to the shot angle, drawn on the top
            // effects layer and removed when it finishes.
            Engine engine = ctx.getEngine();
            Entity particles = engine.createEntity();
            DrawableUtils.initParticles(ctx, particles, "cannon-normal-shot0");
            RenderLayerComponent.get(particles).setLayer(RenderLayers.TOP_EFFECTS);
            PositionComponent.get(particles).set(PositionComponent.get(bullet));
            ParticleEffectComponent.get(particles).setRemoveOnCompletion(true);
            ParticleUtils.rotateEffect(ParticleEffectComponent.get(particles).getEffect(), angle);
            engine.addEntity(particles);
            return true;
        }

        /** Rotates the cannon top toward the nearest target in range (only during a mission).
         * @return true - if aimed, false - if no target or still rotating */
        private boolean aimToNearestTarget(float deltaTime, Vector2 outDistVec2) {
            // Outside the mission phase it never aims, so tryShoot never fires either.
            if (ctx.getSessionData().getGamePhase() != GamePhase.MISSION) return false;
            PositionComponent targetPos = null;
            EnemyController.Node nearestEnemy = findNearestEnemyInRange();
            if (nearestEnemy != null) {
                targetPos = nearestEnemy.getPos();
            } else {
                // With no enemy in range, the active spawn point is targeted if it is not dying
                // and lies within range plus one tile.
                EnemySpawnController enemySpawnController = controller.enemySpawnController;
                if (enemySpawnController.isSpawnActive() && !enemySpawnController.isActiveSpawnInDeathState()) {
                    PositionComponent spawnPos = enemySpawnController.getPositionComponent();
                    float dst = Vector2.dst(midPos.x, midPos.y, spawnPos.getX(), spawnPos.getY());
                    if (dst <= GameMath.evalCannonRange(cCannon) + controller.tileSize) {
                        targetPos = spawnPos;
                    }
                }
            }

            if (targetPos == null) return false;

            // The offset from midPos to the target stays in outDistVec2 for tryShoot.
            targetPos.get(outDistVec2).sub(midPos);
            // The top's rotation is the vector angle plus 90 degrees; e.g. a target straight to
            // the right (angle 0) needs rotation 90.
            float dir = MathUtilsExt.normalizeAngleOnce(outDistVec2.angle() + 90);
            float deltaSpd = rotationSpeed * deltaTime;
            float diff = MathUtilsExt.normalizeAngleDiffOnce(dir - cRotationCannonTop.getRotation());
            // E.g. rotation 100, dir 110, deltaSpd 4: the top steps to 104 and false is returned;
            // once the remaining difference is below 4 it snaps to dir and true is returned.
            if (Math.abs(diff) < deltaSpd) {
                cRotationCannonTop.setRotation(dir);
                return true;
            } else {
                float angle = cRotationCannonTop.getRotation() + deltaSpd * Math.signum(diff);
                cRotationCannonTop.setRotation(MathUtilsExt.normalizeAngleOnce(angle));
                return false;
            }
        }

        private EnemyController.Node findNearestEnemyInRange() {
            // Only the single nearest enemy is range-tested; if it lies beyond range the result is
            // null.
            EnemyController.Node nearestEnemy = controller.mapController.findNearestEnemy(midPos.x, midPos.y);
            if (nearestEnemy == null) return null;

            float dst = Vector2.dst(midPos.x, midPos.y, nearestEnemy.getPos().getX(), nearestEnemy.getPos().getY());
            if (dst > GameMath.evalCannonRange(cCannon)) {
                return null;
            }

            return nearestEnemy;
        }

        private void createRangeIndicator(float midOffset) {
            // The ring follows the cannon's position, sits at its centre offset, is half
            // transparent, starts hidden and is deleted together with the cannon.
            rangeIndicator = ctx.getEngine().createEntity();
            DrawableUtils.initActor(ctx, rangeIndicator, new CannonRangeIndicator(ctx));
            RenderLayerComponent.get(rangeIndicator).setLayer(RenderLayers.CANNON_RANGE);
            rangeIndicator.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(entity).setBindPosition(true));
            ColorComponent.get(rangeIndicator).getColor().a = 0.5f;
            PositionComponent.get(rangeIndicator).set(0, midOffset);
            PositionOriginComponent.get(rangeIndicator).setOrigin(Align.center);
            final SizeComponent cSize = SizeComponent.get(rangeIndicator);

            setRangeIndicatorSize(cSize);
            EntityUtils.bindDeletion(ctx, rangeIndicator, entity);

            // cSize is captured so every range upgrade resizes the ring to the new range.
            cCannon.getRangeUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    setRangeIndicatorSize(cSize);
                }
            });

            VisibilityComponent.get(rangeIndicator).setVisible(false);

            ctx.getEngine().addEntity(rangeIndicator);
        }

        private void setRangeIndicatorSize(SizeComponent cSize) {
            // Diameter is twice the range; e.g. range 150 gives a 300 by 300 ring.
            float val = GameMath.evalCannonRange(cCannon) * 2;
            cSize.set(val, val);
        }

        private void createReloadTip() {
            reloadTip = BuildingTipProducer.create(ctx, "tip-reload", entity, new Runnable() {
                @Override
                public void run() {
                    forceFinishReload();
                }
            });
            VisibilityComponent.get(reloadTip).setVisible(false);
            ctx.getEngine().addEntity(reloadTip);
        }

        private void createUpgradeTip() {
            // A click on the upgrade tip opens the popup, plays the click animation ending in
            // UpgradeTipHideCompletion, and clears the ring's actions; the popup close listener
            // hides the ring later.
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity, new Runnable() {
                @Override
                public void run() {
                    showUpgradePopup();
                    upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                            BuildingTipUtil.createTipOnClickAction(Actions.run(upgradeTipHideCompletion))
                    );
                    controller.entityActionSystem.clearActions(rangeIndicator);
                }
            });
            VisibilityComponent.get(upgradeTip).setVisible(false);
            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup(){
            // The popup is dispatched only when an upgrade is available.
            if (!isUpgradeAvailable()) return;

            ShowUpgradePopupEvent.dispatch(ctx.getEvents(), new CannonUpgradeHandler(ctx, this.entity), new ShowUpgradePopupEvent.CloseListener() {
                @Override
                public void onUpgradePopupClosed() {
                    if (controller != null){
                        controller.entityActionSystem.addAction(rangeIndicator, CannonUtil.createRangeIndicatorHideAction());
                    }
                }
            });
        }

        private void createTop(int cannonIndex) {
            // The previous top is taken out of the visual parts first; it is null on the first
            // call.
            removeVisualPart(cannonTop);
            String name = "cannon" + cannonIndex;
            cannonTop = CannonUtil.createTop(ctx, entity, name);
            cRotationCannonTop = RotationComponent.get(cannonTop);
            // Radius depends on both the new sprite's height and a rate looked up by its name.
            cannonTopRadius = SizeComponent.get(cannonTop).getHeight() * CannonUtil.resolveCannonTopRadiusRate(name);
            addVisualPart(cannonTop);
        }

        private int evalCannonTopIndex() {
            return CannonUtil.evalCannonTopIndex(cCannon);
        }

        private class UpgradeTipHideCompletion implements Runnable {
            @Override
            public void run() {
                // The reload tip appears only if the cartridge is still empty and the cannon is
                // active.
                if (cCannon.getAmmoInCartridge() == 0 && !cBuilding.isDeactivatedOrBuildingInProcess()){
                    showReloadTip();
                }
            }
        }

        @Override
        public void reset() {
            // Nodes are pooled, so component references and idle state are cleared for reuse.
            super.reset();
            cCannon = null;
            cGeneral = null;
            cannonTop = null;
            idleController.reset();
        }

        /**
         * Plays only the appear animation, with no range ring change and no event to the other
         * cannons.
         */
        public void showUpgradeTipForce() {
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipAppearAction()
            );
        }

        /**
         * Its run method is the last step of the rotate-back action and marks the top as back in
         * its default position.
         */
        private class IdleController implements Pool.Poolable, Runnable {

            private final Timer rotationTimer = new Timer();
            private final Timer reloadTimer = new Timer();
            private Action rotateToDefaultAction;
            /**
             * Starts true so a fresh cannon does not arm the rotation timer until it has been
             * active once.
             */
            private boolean inDefaultPos = true;

            /**
             * Any shot or turn cancels both timers and any rotate-back action in progress.
             */
            void onActive(){
                rotationTimer.reset();
                reloadTimer.reset();
                inDefaultPos = false;
                if (rotateToDefaultAction != null){
                    controller.entityActionSystem.removeAction(cannonTop, rotateToDefaultAction);
                    rotateToDefaultAction = null;
                }
            }

            /**
             * The rotation timer is armed once per idle streak, only when the top is away from
             * default; both timers advance only on idle frames.
             */
            void onIdle(float deltaTime){
                if (!rotationTimer.isRunning()){
                    if (!inDefaultPos){
                        rotationTimer.start(IDLE_ROTATION_TIME, rotationTimerListener);
                    }
                }

                rotationTimer.update(deltaTime);
                reloadTimer.update(deltaTime);
            }

            private final Timer.Listener rotationTimerListener = new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    // After IDLE_ROTATION_TIME of idling the top turns back, and a partly empty
                    // cartridge starts refilling.
                    if (inDefaultPos) return;
                    if (rotateToDefaultAction == null){
                        rotateCannonToDefaultAngle();
                        if (!reloadTimer.isRunning()
                                && cCannon.getCartridgeCapacity() > cCannon.getAmmoInCartridge()){
                            reloadTimer.start(IDLE_RELOAD_TIME, reloadTimerListener);
                        }
                    }
                }
            };

            private final Timer.Listener reloadTimerListener = new Timer.Listener() {
                @Override
                public void onTimeUp() {
                    int cartridgeCapacity = cCannon.getCartridgeCapacity();
                    // Adds one round up to capacity; e.g. capacity 5 with 3 rounds gives 4, then 5
                    // one second later, and the timer stops.
                    int ammo = Math.min(cCannon.getAmmoInCartridge() + 1, cartridgeCapacity);
                    cCannon.setAmmoInCartridge(ammo);

                    // Is there some more ammo to reload ?
                    if (cCannon.getAmmoInCartridge() < cartridgeCapacity){
                        reloadTimer.start(IDLE_RELOAD_TIME, this);
                    }
                }
            };

            @Override
            public void run() {
                rotateToDefaultAction = null;
                inDefaultPos = true;
            }

            @Override
            public void reset() {
                // Returns to the starting state: default position, timers cleared, no rotate-back
                // action.
                inDefaultPos = true;
                rotationTimer.reset();
                reloadTimer.reset();
                rotateToDefaultAction = null;
            }

            private void rotateCannonToDefaultAngle() {
                // Turns through the normalized difference to rotation zero at half rotationSpeed;
                // e.g. 90 degrees at 120 degrees per second takes 0.75 s.
                float diff = MathUtilsExt.normalizeAngleDiffOnce(-cRotationCannonTop.getRotation());
                rotateToDefaultAction = Actions.sequence(
                        ActionsSpatial.rotateBy(diff, Math.abs(diff)/(rotationSpeed/2), Interpolation.sine),
                        Actions.run(this)
                );
                controller.entityActionSystem.addAction(cannonTop, rotateToDefaultAction);
            }
        }
    }
}
