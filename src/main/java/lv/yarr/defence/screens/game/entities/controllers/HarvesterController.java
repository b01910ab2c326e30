/*
 * Runs the coin-producing harvester buildings: each frame the controller sets a production
 * multiplier and drives every HarvesterNode, which fills its harvester up to a capacity, then
 * shows a collect tip or, on a boosted map, collects by itself. Collections do not play their
 * visuals right away; they go into a shared queue, and the controller plays one per frame. Nodes
 * react to upgrade signals, performance-rate changes, enemy theft and stuns by recomputing speed
 * and capacity, swapping textures and sending activation events. Upgrade tips are kept exclusive:
 * a node that shows one dispatches an event, and the controller then hides all the others.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.ModifiableFloat;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.HarvesterUtil;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipHideRequestEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyStealCoinsEvent;
import lv.yarr.defence.screens.game.entities.events.HarvesterActivatedEvent;
import lv.yarr.defence.screens.game.entities.events.HarvesterDeactivatedEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnCoinsEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.upgrades.HarvesterUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;
import lv.yarr.defence.utils.GameDataUtil;
import lv.yarr.defence.utils.Tweens;

public class HarvesterController extends CommonBuildingController<HarvesterController.HarvesterNode> {

    /**
     * Returned by findNodeWithAvailableUpgrades when no node qualifies; any valid result is an
     * index into nodes that can be passed to showTipAt.
     */
    public static final int NODE_NOT_FOUND = -1;

    /**
     * Recomputed at the start of update's own work each frame, as 2 on a boosted map and 1
     * otherwise, and passed to every node's update as a factor on production.
     */
    private float productionMultiplier;
    /**
     * FIFO queue of pending collect visuals; update plays at most one per frame, so when three
     * harvesters are collected in the same frame their effects run on three consecutive frames.
     */
    private final Array<CollectionEffectEntry> collectEffectsQueue = new Array<>();

    public HarvesterController(GameContext ctx) {
        super(ctx, Family.all(HarvesterComponent.class).get(), HarvesterNode.class);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Cached for the nodes, which read it through controller.entityActionSystem to run tip and
        // tint actions.
        entityActionSystem = engine.getSystem(EntityActionSystem.class);

        ctx.getEvents().addHandler(this,
                EnemyStealCoinsEvent.class,
                WorldCameraHandlesTouchEvent.class,
                EnemyDeactivateBuildingEvent.class);
    }

    @Override
    public void handle(EventInfo event, EventParams param) {
        // The superclass runs first so its own event handling happens before the
        // harvester-specific branches below.
        super.handle(event, param);
        if (event instanceof EnemyStealCoinsEvent) {
            EnemyStealCoinsEvent event0 = (EnemyStealCoinsEvent) event;
            // The event names the robbed harvester entity, and that entity's node applies the
            // theft.
            HarvesterNode node = findNode(event0.getHarvester());
            node.onSteal(event0);
        } else if (event instanceof BuildingUpgradeTipAppearsEvent) {
            BuildingUpgradeTipAppearsEvent event0 = (BuildingUpgradeTipAppearsEvent) event;
            // A node just showed its upgrade tip, so all other nodes hide theirs and only one
            // upgrade tip is open at a time.
            hideUpgradeTip(event0.getEntity());
        } else if (event instanceof WorldCameraHandlesTouchEvent) {
            // Passing null matches no node, so every upgrade tip is hidden while the camera takes
            // the touch.
            hideUpgradeTip(null);
        } else if (event instanceof EnemyDeactivateBuildingEvent) {
            EnemyDeactivateBuildingEvent event0 = (EnemyDeactivateBuildingEvent) event;
            // The deactivation event may name any building, so only entities in the harvester
            // family are stunned here.
            if (family.matches(event0.getBuilding())) {
                HarvesterNode node = findNode(event0.getBuilding());
                node.onStunDeactivation(event0.getDuration());
            }
        }
    }

    @Override
    protected void onGamePhaseChanged() {
        super.onGamePhaseChanged();
        for (int i = 0; i < nodes.size; i++) {
            // Production speed is derived from the current game phase, so every node recomputes it
            // when the phase changes.
            nodes.get(i).updateProductionSpeed();
        }
    }

    /**
     * @param coinsAvailable total coins count
     * @return index of a harvester node without visible tips that has an upgrade available
     * for the given coins count, or {@link #NODE_NOT_FOUND}.
     */
    public int findNodeWithAvailableUpgrades(double coinsAvailable) {
        for (int i = 0; i < nodes.size; i++) {
            // Nodes that already show a tip are skipped so that a tip is not placed over one
            // already on screen; the first match in node order wins.
            if (!nodes.get(i).hasVisibleTips() && nodes.get(i).hasAvailableUpgrades(coinsAvailable)) {
                return i;
            }
        }
        return NODE_NOT_FOUND;
    }

    public HarvesterNode findHarvester(HarvesterData data) {
        for (HarvesterNode harvesterNode : nodes) {
            // Matches by reference to the same data object, not by equal contents; returns null
            // when no node holds it.
            if (harvesterNode.cBuilding.getBuildingData() == data) {
                return harvesterNode;
            }
        }
        return null;
    }

    public void showTipAt(int i) {
        // Rejects indexes outside 0 to size-1, which also rejects NODE_NOT_FOUND.
        if (i < 0 || i >= nodes.size) {
            throw new IllegalArgumentException();
        }
        nodes.get(i).showUpgradeTip();
    }

    // Hides the upgrade tips of all nodes except the one of the given entity
    private void hideUpgradeTip(Entity except) {
        for (int i = 0; i < nodes.size; i++) {
            HarvesterNode node = nodes.get(i);
            if (node.entity != except) {
                node.hideUpgradeTip();
            }
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        // Unregisters every handler this controller added, so no events arrive once it has left
        // the engine.
        ctx.getEvents().removeHandler(this);
    }

    public Array<HarvesterNode> getNodes() {
        return nodes;
    }

    public int getNodesCount() {
        return nodes.size;
    }

    // ================ node logic ================

    @Override
    protected void initializeNode(Entity entity, HarvesterNode node) {
        // Binds the node to its entity; the node's init wires listeners, tips and the top visual,
        // so it must run before the node is updated.
        node.init(this, entity);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        productionMultiplier = ctx.getData().getSelectedMapData().hasBoost() ? 2f : 1f;

        // Run one queued collect effect per frame
        if (collectEffectsQueue.size > 0) {
            // Removing index 0 keeps the play order the same as the order in which collections
            // happened.
            CollectionEffectEntry effect = collectEffectsQueue.removeIndex(0);
            effect.execute();
        }
    }

    @Override
    protected void processNode(HarvesterNode node, float deltaTime) {
        node.update(deltaTime, productionMultiplier);
    }

    private void addCollectEffect(Entity harvester, Actor actor, double coinAmount, boolean increaseVisualCoinsAmount) {
        // A new entry is made for each collection; it holds the entity and actor until the effect
        // plays.
        collectEffectsQueue.add(new CollectionEffectEntry().init(harvester, actor, coinAmount, increaseVisualCoinsAmount));
    }

    private class CollectionEffectEntry {
        private Entity harvester;
        private Actor actor;
        private double coinAmount;
        private boolean increaseVisualCoinsAmount;

        CollectionEffectEntry init(Entity harvester, Actor actor, double coinAmount, boolean increaseVisualCoinsAmount) {
            this.harvester = harvester;
            this.actor = actor;
            this.coinAmount = coinAmount;
            this.increaseVisualCoinsAmount = increaseVisualCoinsAmount;
            return this;
        }

        public void execute() {
            // The coin spawn point is the actor's center as it is when the effect plays, not when
            // the collection happened.
            float centerX = actor.getX(Align.center);
            float centerY = actor.getY(Align.center);

            // Sends the coin amount out with the spawn event; increaseVisualCoinsAmount is passed
            // straight through from the caller.
            SpawnCoinsEvent.dispatch(ctx.getEvents(), centerX, centerY, coinAmount, true, increaseVisualCoinsAmount);

            // Splash effect
            PooledEngine engine = ctx.getEngine();
            Entity splashEntity = engine.createEntity();
            DrawableUtils.initParticles(ctx, splashEntity, "coin-splash0");
            RenderLayerComponent rLayerC = RenderLayerComponent.get(splashEntity);
            rLayerC.setLayer(RenderLayers.TOP_EFFECTS);
            PositionComponent posC = PositionComponent.get(splashEntity);
            posC.set(centerX, centerY);

            EntityActionSystem actionSystem = engine.getSystem(EntityActionSystem.class);
            // The splash entity removes itself after a 2 second delay, so it needs no other
            // cleanup.
            actionSystem.addAction(splashEntity, Actions.delay(2f, Actions.removeEntity(engine)));
            engine.addEntity(splashEntity);

            // Action
            EntityActionSystem entityActionSystem = ctx.getSystem(EntityActionSystem.class);
            // The harvester is set to 1.5 scale and then springs back to 1 over 0.75 seconds with
            // an elastic ease, as a pop on collection.
            entityActionSystem.addAction(harvester, Actions.sequence(
                    ActionsSpatial.scaleTo(1.5f, 1.5f),
                    ActionsSpatial.scaleTo(1f, 1f, 0.75f, Interpolation.elasticOut)));
        }
    }

    /**
     * Per-harvester state and behaviour; it also listens for changes to the building's performance
     * rate through onChange.
     */
    public static class HarvesterNode extends CommonBuildingNode implements ModifiableFloat.ChangeListener {

        private HarvesterController harvesterController;
        private Actor actor;

        private HarvesterComponent cHarvester;

        private Entity collectTip;

        private Entity upgradeTip;
        /**
         * Texture tier of the harvester base computed from its upgrades; onUpgrade compares
         * against it so textures are rebuilt only when the tier changes.
         */
        private int lastBaseIndex;
        /**
         * Last texture applied to the top sphere; updateTopEntity uses it to skip a texture change
         * that would restart the pulse animation for no reason.
         */
        private String lastTopSphereName;
        /**
         * The tip actions are stored so each new action can replace the previous one instead of
         * running at the same time.
         */
        private Action collectTipCustomAction;
        private Action upgradeTipCustomAction;

        /**
         * Separate sphere entity drawn over the base; it pulses while active and turns grey and
         * transparent when deactivated.
         */
        private Entity topEntity;

        public void init(HarvesterController controller, Entity entity) {
            super.init(controller, entity, controller.ctx);

            this.harvesterController = controller;
            actor = ActorComponent.get(entity).getActor();
            cHarvester = HarvesterComponent.get(entity);
            lastBaseIndex = HarvesterUtil.evalHarvesterBaseIndex(cHarvester);
            // The top is built from the base tier before the listeners are added, so the first
            // upgrade signal finds a top to replace.
            createTopEntity(HarvesterUtil.evalBaseName(lastBaseIndex));
            cHarvester.getProductionUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    // A production upgrade changes speed and capacity, and may move the harvester
                    // to a new base tier.
                    updateProductionSpeed();
                    updateCapacity(false);
                    onUpgrade();
                }
            });
            cHarvester.getCapacityUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    updateCapacity(false);
                    onUpgrade();
                }
            });

            // Performance-rate changes call onChange, which reworks capacity, speed and the
            // boosted sphere texture.
            cBuilding.getPerformanceRate().addChangeListener(this);

            // Created before the tap listener below, which reads the upgrade tip's visibility.
            createUpgradeTip();

            // Standard libGDX gesture setup: a 20 unit tap square, 0.4 second tap interval, the
            // shared long-press duration and a 0.15 second fling delay.
            actor.addListener(new ActorGestureListener(20f, 0.4f, Const.UX.LONG_PRESS_DURATION, 0.15f) {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // A tap opens the upgrade tip only when no tip is shown, the camera is not
                    // panning and an upgrade can be made.
                    if (EntityUtils.isVisible(collectTip) || EntityUtils.isVisible(upgradeTip)) return;
                    if (ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) return;
                    if (!isUpgradeAvailable()) return;
                    showUpgradeTip();
                }
            });

            updateProductionSpeed();

            // Passing true keeps the stored coin count as it is while capacity is first set.
            updateCapacity(true);

            // The collect tip starts hidden and is shown by update once capacity is reached.
            createCollectTip();

            addVisualPart(entity);
        }

        public void hideUpgradeTip() {
            // Hidden or absent tips are left alone, so no hide action or hide event is sent twice.
            if (upgradeTip == null || VisibilityComponent.get(upgradeTip).isVisible() == false) {
                return;
            }

            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipHideAction());

            // Lets other listeners know that this harvester's upgrade tip is going away.
            BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
        }

        public void updateProductionSpeed() {
            cHarvester.setProductionSpeed(GameMath.evalHarvesterProductionSpeed(ctx.getSessionData().getGamePhase(), cHarvester, cBuilding));
        }

        public void performCollection(double coinAmount, boolean increaseVisualCoinsAmount) {
            // Only queues the visual and coin spawn on the controller; resetting the stored coins
            // is up to the caller.
            harvesterController.addCollectEffect(entity, actor, coinAmount, increaseVisualCoinsAmount);
        }

        /**
         * Collects coins from harvester.
         */
        private void collect() {
            // Grants the full capacity; callers only collect when the harvester is full, so this
            // equals the coins it holds.
            performCollection(cHarvester.getMaxCapacity(), false);
            cHarvester.setCoinsProduced(0d);
        }

        private void hideCollectTipImmediate() {
            if (collectTip == null) return;
            // Stops any running appear or hide animation first, so it cannot make the tip visible
            // again after this hide.
            controller.entityActionSystem.removeAction(collectTip, collectTipCustomAction);
            VisibilityComponent.get(collectTip).setVisible(false);
        }

        private boolean hasVisibleTips() {
            // Expects both tips to exist, which init guarantees before any node is queried.
            return VisibilityComponent.get(upgradeTip).isVisible() || VisibilityComponent.get(collectTip).isVisible();
        }

        private boolean hasAvailableUpgrades(double coinsAvailable) {
            return GameDataUtil.hasAvailableUpgrade(new HarvesterUpgradeHandler(ctx, entity), coinsAvailable);
        }

        private void showUpgradeTip() {
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipFullAction());

            // Triggers the controller to hide upgrade tips on all other harvesters.
            BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
        }

        public void update(float deltaTime, float productionMultiplayer) {
            super.update(deltaTime);

            // Deactivated, unfinished and, when stopDuringUpgrade is set, upgrading harvesters
            // produce nothing.
            if (cBuilding.isDeactivatedOrBuildingInProcess()) return;
            if (stopDuringUpgrade) {
                if (cBuilding.isUpgrading()) return;
            }

            // Coins production logic
            if (cHarvester.getCoinsProduced() < cHarvester.getMaxCapacity()) {
                // Example: speed 2 per second, delta 0.5 and boost multiplier 2 add 2 coins; from
                // 9 of capacity 10 that gives 11, which the clamp below brings back to 10.
                cHarvester.addCoinsProduced(cHarvester.getProductionSpeed() * deltaTime * productionMultiplayer);
                if (cHarvester.getCoinsProduced() >= cHarvester.getMaxCapacity()) {
                    // Clamping here and reaching this branch only from below capacity means the
                    // collect tip appears once per fill.
                    cHarvester.setCoinsProduced(cHarvester.getMaxCapacity());

                    collectTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                            controller.entityActionSystem, collectTip, collectTipCustomAction, BuildingTipUtil.createTipAppearAction());

                    // Hide the upgrade tip while the collect tip is shown
                    hideUpgradeTip();
                }
            }

            // On boosted maps a full harvester collects at once; the collect tip queued just above
            // is cancelled and hidden in the same frame.
            if (cHarvester.getCoinsProduced() >= cHarvester.getMaxCapacity() && ctx.getData().getSelectedMapData().hasBoost()) {
                collect();
                hideCollectTipImmediate();
            }
        }

        void onSteal(EnemyStealCoinsEvent event) {
            // Theft from a deactivated or unfinished harvester is refused and only logged.
            if (cBuilding.isDeactivatedOrBuildingInProcess()) {
                Gdx.app.error(getClass().getSimpleName(), "Harvester is deactivated or in build process. You can't steal from it.");
                return;
            }

            hideCollectTipImmediate();

            double pickCoin;
            if (event.isDeactivateInstantly()) {
                pickCoin = 0;
            } else {
                // Example: 50 coins, steal rate 0.2, capacity 100 give 50 - 20 = 30 left; with 10
                // coins the result is -10, which leads to a stun.
                pickCoin = cHarvester.getCoinsProduced() - event.getStealAmountRate() * cHarvester.getMaxCapacity();
            }

            // The coin flying to the enemy is shown whether the harvester keeps some coins or is
            // stunned.
            spawnLostCoinPrt(this, event);
            if (pickCoin > 0) {
                cHarvester.setCoinsProduced(pickCoin);
                return;
            }
            // When the theft leaves nothing, or the enemy deactivates instantly, the harvester is
            // stunned for 30 seconds and the deactivation is logged for analytics.
            onStunDeactivation(30f);
            GameAnalyst.logBuildingDeactivated(BuildingType.HARVESTER);
        }

        @Override
        protected void onDeactivationActions(boolean deactivated) {
            if (deactivated) {
                actor.removeAction(highlightAnimation);
                // Clearing the entity's actions first stops running pops or shakes from fighting
                // the fade.
                controller.entityActionSystem.clearActions(entity);
                controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeOut(0.3f));
            } else {
                controller.entityActionSystem.clearActions(entity);
                controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeIn(0.1f));
            }
            // The top sphere is hidden outright while deactivated and shown again on reactivation.
            ColorComponent.get(topEntity).setAlpha(deactivated ? 0f : 1f);

            String textureName = HarvesterUtil.evalBaseName(lastBaseIndex);
            if (deactivated) {
                textureName += "-grey";

                // Deactivation discards all coins stored so far.
                cHarvester.setCoinsProduced(0d);

                HarvesterDeactivatedEvent.dispatch(ctx.getEvents(), entity);
            } else {
                HarvesterActivatedEvent.dispatch(ctx.getEvents(), entity);
            }

            DrawableUtils.changeRegion(ctx, entity, "game", textureName);

            // Runs last so the sphere texture reflects the new deactivated state.
            updateTopEntity();
        }

        private void updateTopEntity() {
            // Does nothing if the top entity is not valid, for example before it has been created.
            if (!EntityUtils.isValidEntity(topEntity)) return;

            String textureName = HarvesterUtil.getSphereNameForBase(HarvesterUtil.evalBaseName(lastBaseIndex));
            if (cBuilding.isDeactivated()) {
                textureName += "-grey";
            } else {
                // A performance rate above 1 selects the boosted sphere; grey takes priority when
                // deactivated.
                if (cBuilding.getPerformanceRateValue() > 1f) {
                    textureName += "-boosted";
                }
            }

            if (this.lastTopSphereName != null && this.lastTopSphereName.equals(textureName)) return;
            this.lastTopSphereName = textureName;

            DrawableUtils.changeRegion(ctx, topEntity, "game", textureName);

            // The pulse is restarted only after a real texture change; a deactivated sphere stays
            // still.
            controller.entityActionSystem.clearActions(topEntity);
            if (!cBuilding.isDeactivated()) {
                // Endless squash-and-stretch: 1.08 by 0.92 over 0.6 seconds, then 0.92 by 1.08
                // over 0.8 seconds, a 1.4 second cycle.
                controller.entityActionSystem.addAction(topEntity, Actions.forever(
                        Actions.sequence(
                                ActionsSpatial.scaleTo(1.08f, 0.92f, 0.6f, Interpolation.sineOut),
                                ActionsSpatial.scaleTo(0.92f, 1.08f, 0.8f, Interpolation.sineOut)
                        )
                ));
            }
        }

        void spawnLostCoinPrt(HarvesterNode harvester, EnemyStealCoinsEvent event) {
            Entity entity = controller.getEngine().createEntity();
            DrawableUtils.initRegion(ctx, entity, "game", "coin");
            PositionComponent.get(entity).set(PositionComponent.get(harvester.entity));
            // The coin starts 5 units above the harvester, on render layer 1000 so it is drawn
            // over the scene.
            PositionComponent.get(entity).add(0, 5);
            RenderLayerComponent.get(entity).setLayer(1000);
            controller.getEngine().addEntity(entity);

            // The enemy's position is read once here; the coin flies to where the enemy was at
            // spawn time, not after it moves.
            Vector2 pos = PositionComponent.get(event.getEnemy()).get();
            // The coin moves over 1 second while fading out over 1.2 seconds, then removes its own
            // entity.
            controller.entityActionSystem.addAction(entity,
                    Actions.sequence(
                            Actions.parallel(
                                    Tweens.squeezeAction(0.8f, 0.8f, 1.5f, 2f),
                                    ActionsSpatial.moveTo(pos.x, pos.y, 1f, Tweens.Easings.easeOutQuart),
                                    ActionsDrawable.alpha(0f, 1.2f, Interpolation.exp5In)
                            ),
                            Actions.removeEntity(controller.getEngine())
                    ));

            // The robbed harvester shakes, dips to half alpha and a pink tint, then eases back to
            // opaque white over 0.2 seconds.
            controller.entityActionSystem.addAction(this.entity,
                    Actions.parallel(
                            Tweens.shakeAction(0.3f, 0.5f),
                            Actions.sequence(
                                    ActionsDrawable.alpha(0.5f),
                                    ActionsDrawable.alpha(1f, 0.2f, Interpolation.sine)
                            ),
                            Actions.sequence(
                                    ActionsDrawable.color(new Color(Color.RED).lerp(Color.WHITE, 0.5f)),
                                    ActionsDrawable.color(Color.WHITE, 0.2f, Interpolation.sine)
                            )
                    ));
        }

        public HarvesterComponent getHarvesterComponent() {
            return cHarvester;
        }

        public BuildingComponent getBuildingComponent() {
            return cBuilding;
        }

        public Entity getHarvester() {
            return entity;
        }

        private void createTopEntity(String harvesterBaseName) {
            // The old top is unregistered as a visual part before it is replaced, so parts do not
            // pile up across upgrades.
            removeVisualPart(topEntity);

            topEntity = HarvesterUtil.createTop(ctx, entity, harvesterBaseName);
            updateTopEntity();

            addVisualPart(topEntity);
        }

        private void onUpgrade() {
            int baseIndex = HarvesterUtil.evalHarvesterBaseIndex(cHarvester);
            // Upgrades that keep the same base tier change no textures.
            if (baseIndex != lastBaseIndex) {
                lastBaseIndex = baseIndex;
                String textureName = HarvesterUtil.evalBaseName(lastBaseIndex);

                DrawableUtils.changeRegion(ctx, entity, "game", textureName);

                // The old sphere entity is removed from the engine before a new one is built for
                // the new tier.
                ctx.getEngine().removeEntity(topEntity);
                createTopEntity(textureName);
            }
        }

        private void updateCapacity(boolean initialization) {
            // Fullness is checked before capacity changes: a full harvester of 100 raised to 150
            // is set to 150 and stays full.
            boolean fullyProduced = cHarvester.getCoinsProduced() >= cHarvester.getMaxCapacity();
            cHarvester.setMaxCapacity(GameMath.evalHarvesterCapacity(cHarvester, cBuilding));
            Gdx.app.debug(getClass().getSimpleName(), "Max capacity: " + cHarvester.getMaxCapacity());
            // During initialization the stored coin count is kept as loaded.
            if (!initialization && fullyProduced) {
                cHarvester.setCoinsProduced(cHarvester.getMaxCapacity());
            }
        }

        private void createCollectTip(){
            collectTip = BuildingTipProducer.create(ctx, "tip-collect-coins", entity,
                    new Runnable() {
                        @Override
                        public void run() {
                            // A tap on a tip for a harvester that is not full only logs an error;
                            // the tip is still hidden below.
                            if (cHarvester.getCoinsProduced() < cHarvester.getMaxCapacity()) {
                                Gdx.app.error(getClass().getSimpleName(), "Collecting not filled harvester");
                            } else {
                                collect();
                                ctx.getSounds().playCoinsCollectPress();
                            }

                            collectTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                                    controller.entityActionSystem, collectTip, collectTipCustomAction, BuildingTipUtil.createTipHideAction());
                        }
                    }
            );

            // Tips start hidden and are added to the engine only once, here; later they are only
            // shown and hidden.
            VisibilityComponent.get(collectTip).setVisible(false);
            ctx.getEngine().addEntity(collectTip);
        }

        private void createUpgradeTip(){
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The popup opens only if an upgrade is available; the click animation
                            // on the tip runs either way.
                            showUpgradePopup();

                            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipOnClickAction());
                        }
                    }
            );

            VisibilityComponent.get(upgradeTip).setVisible(false);
            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup() {
            if (isUpgradeAvailable() == false) return;

            ShowUpgradePopupEvent.dispatch(ctx.getEvents(), new HarvesterUpgradeHandler(ctx, entity), ShowUpgradePopupEvent.CloseListener.empty);
        }

        @Override
        public void reset() {
            super.reset();

            // Clears references so a reset node holds nothing from its previous entity; init must
            // be called before it is used again.
            this.controller = null;
            this.actor = null;
            this.cHarvester = null;
            this.cBuilding = null;
            this.ctx = null;

            this.collectTip = null;
            this.upgradeTip = null;
        }

        public void showUpgradeTipForce() {
            // Unlike showUpgradeTip, this sends no appear event, so other harvesters' upgrade tips
            // stay as they are.
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(
                    controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipAppearAction());
        }

        @Override
        void onPositionChanged() {
        }

        @Override
        public void onChange() {
            // Order matters: capacity first, so a full harvester stays full at the new size, then
            // speed, then the boosted or plain sphere texture.
            updateCapacity(false);
            updateProductionSpeed();
            updateTopEntity();
        }
    }
}
