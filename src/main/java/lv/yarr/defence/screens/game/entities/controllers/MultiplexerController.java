/*
 * Applies each multiplexer's power as a multiplier on the performance rate of the buildings around
 * it. Each multiplexer entity gets a Node that is itself the FloatModifier. At creation the Node
 * is attached to the buildings already near it. A building added later is matched against every
 * multiplexer's nearby map nodes and picks up their modifiers. Power changes from upgrades,
 * construction or deactivation recompute the power and refresh the neighbours' rates. On
 * destruction the Node is detached from them again. The Node also drives the upgrade tip and popup
 * shown when the multiplexer is tapped.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.FloatModifier;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.MultiplexerComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingEntityAddedEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.upgrades.MultiplexerUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class MultiplexerController extends CommonBuildingController<MultiplexerController.Node> {

    /**
     * Scratch list shared by the two neighbour-walking methods; each clears it before filling, so
     * results from an earlier call never carry over.
     */
    private final Array<Entity> tmpEntities = new Array<>();

    public MultiplexerController(GameContext ctx) {
        super(ctx, Family.all(MultiplexerComponent.class).get(), Node.class);
    }

    // Base
    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Unregistered in removedFromEngine, which removes this handler from every event type at
        // once.
        ctx.getEvents().addHandler(this,
                BuildingEntityAddedEvent.class,
                EnemyDeactivateBuildingEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // The base handling runs first; this method only adds the multiplexer-specific reactions
        // to the two events registered above.
        super.handle(info, params);

        if (info instanceof BuildingEntityAddedEvent) {
            final Entity entity = ((BuildingEntityAddedEvent) info).getBuilding();
            BuildingComponent building = BuildingComponent.get(entity);

            // For each multiplexer, the new building gets that multiplexer's modifier only if its
            // tile is one of the map nodes nearest the multiplexer.
            for (Node node : nodes) {
                Array<? extends MapNode> nearbyNodes = mapController.fillNearestMapNodes(node.cBuilding.getTileX(), node.cBuilding.getTileY());
                for (int i = 0; i < nearbyNodes.size; i++) {
                    final MapNode mapNode = nearbyNodes.get(i);
                    if (building.getTileX() == mapNode.x && building.getTileY() == mapNode.y) {
                        building.getPerformanceRate().addModifier(node);
                        building.getPerformanceRate().refreshValue();
                        // Stops at the first matching tile, so one multiplexer attaches itself to
                        // a given building at most once here.
                        break;
                    }
                }
            }
        } else if (info instanceof EnemyDeactivateBuildingEvent) {
            final EnemyDeactivateBuildingEvent event = (EnemyDeactivateBuildingEvent) info;
            // The deactivation event can name any building, so it is forwarded to a node only when
            // the entity is a multiplexer.
            if (family.matches(event.getBuilding())) {
                findNode(event.getBuilding()).onStunDeactivation(event.getDuration());
            }
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        ctx.getEvents().removeHandler(this);
    }

    // Node creation/removal
    @Override
    protected void initializeNode(Entity entity, Node node) {
        node.init(this, entity, ctx);
        // init runs first so the node's power is already computed when the neighbours refresh.
        // This is the only call that passes true, because it first attaches the node to the
        // buildings around it.
        putOrRefreshDamageRate(node, true);
    }

    @Override
    protected void nodeDestroying(Entity entity, Node node) {
        // Detaches the modifier from the neighbours before the base class handles the destruction.
        onMultiplexerDestroyed(node);
        super.nodeDestroying(entity, node);
    }

    // Processing
    @Override
    protected void processNode(Node node, float deltaTime) {
        node.update(deltaTime);
    }

    /**
     * With addModifier false it only makes each nearby building recompute its rate, which then
     * reads the node's current power through modify.
     */
    private void putOrRefreshDamageRate(Node node, boolean addModifier) {
        tmpEntities.clear();
        mapController.fillNearestBuildings(node.cBuilding.getTileX(), node.cBuilding.getTileY(), tmpEntities);
        for (int i = 0; i < tmpEntities.size; i++) {
            BuildingComponent buildingComp = BuildingComponent.get(tmpEntities.get(i));
            if (addModifier) {
                buildingComp.getPerformanceRate().addModifier(node);
            }
            buildingComp.getPerformanceRate().refreshValue();
        }
    }

    private void onMultiplexerDestroyed(Node node) {
        tmpEntities.clear();
        mapController.fillNearestBuildings(node.cBuilding.getTileX(), node.cBuilding.getTileY(), tmpEntities);
        for (int i = 0; i < tmpEntities.size; i++) {
            BuildingComponent buildingComp = BuildingComponent.get(tmpEntities.get(i));
            buildingComp.getPerformanceRate().removeModifier(node);
            buildingComp.getPerformanceRate().refreshValue();
        }
    }

    public static class Node extends CommonBuildingNode implements FloatModifier {

        private MultiplexerController multiplexerController;
        private Actor actor;
        private MultiplexerComponent cMultiplexer;
        private Entity upgradeTip;

        private Action upgradeTipCustomAction;

        // Base methods

        public void init(MultiplexerController multiplexerController, Entity entity, final GameContext ctx) {
            super.init(multiplexerController, entity, ctx);
            this.multiplexerController = multiplexerController;
            this.actor = ActorComponent.get(entity).getActor();

            cMultiplexer = MultiplexerComponent.get(entity);
            // An upgrade changes the power, and neighbours already hold this node as a modifier,
            // so they are refreshed without adding it again.
            cMultiplexer.getPowerUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade object) {
                    updatePower();
                    multiplexerController.putOrRefreshDamageRate(Node.this, false);
                }
            });

            createUpgradeTip();

            actor.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Handle click
                    if (!EntityUtils.isVisible(upgradeTip)
                            && !ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
                        if (!isUpgradeAvailable()) return;
                        showUpgradeTip();
                    }
                }
            });

            updatePower();

            addVisualPart(entity);
        }

        @Override
        void onPositionChanged() { }

        @Override
        public void update(float delta) {
            super.update(delta);
            // Construction starts after init and ends on a timer, so the power follows it here and
            // the neighbours are refreshed when it changes.
            float power = cMultiplexer.getPower();
            updatePower();
            // Neighbours are refreshed only when the value actually changed, not on every frame.
            if (power != cMultiplexer.getPower()) {
                multiplexerController.putOrRefreshDamageRate(this, false);
            }
        }


        private void updatePower() {
            // A power of 1 makes modify return its input unchanged. A deactivated or unfinished
            // multiplexer therefore leaves its neighbours' rates as they are, while an active one
            // with power 1.5 turns a rate of 10 into 15.
            cMultiplexer.setPower(cBuilding.isDeactivatedOrBuildingInProcess() ? 1f
                    : GameMath.evalMultiplexerPower(cMultiplexer));
        }

        private void showUpgradeTip() {
            // The action returned here is kept so the next call can remove it before adding a new
            // one, which stops tip animations from stacking.
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip,
                    upgradeTipCustomAction, BuildingTipUtil.createTipFullAction());
            // ObstacleController reacts to this event by hiding the remove tips of every other
            // obstacle.
            BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
        }

        private void createUpgradeTip() {
            // The tip's click callback opens the upgrade popup and switches the tip to its
            // on-click animation.
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity, new Runnable() {
                @Override
                public void run() {
                    showUpgradePopup();
                    upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
                            upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipOnClickAction());
                }
            });
            // The tip starts hidden and is shown only by a tap on the multiplexer.
            VisibilityComponent.get(upgradeTip).setVisible(false);
            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup() {
            // Availability is checked again here because it may have changed between showing the
            // tip and clicking it.
            if (!isUpgradeAvailable()) return;
            ShowUpgradePopupEvent.dispatch(ctx.getEvents(), new MultiplexerUpgradeHandler(ctx, entity), ShowUpgradePopupEvent.CloseListener.empty);
        }

        // Damage aware methods

        @Override
        public float modify(float value) {
            // The neighbour's base value is scaled by the current power, so the node must be
            // refreshed on its neighbours whenever that power changes.
            return value * cMultiplexer.getPower();
        }

        @Override
        protected void onDeactivationActions(boolean deactivated) {
            if (deactivated) {
                // Actions on the entity are cleared so a running fade does not compete with the
                // new one.
                controller.entityActionSystem.clearActions(entity);

                controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeOut(0.3f));
            } else {
                controller.entityActionSystem.clearActions(entity);

                controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeIn(0.1f));
            }

            // Deactivation changes the power to or from the neutral 1, so the neighbours are
            // refreshed afterwards.
            updatePower();
            multiplexerController.putOrRefreshDamageRate(Node.this, false);
        }

        // Poolable

        @Override
        public void reset() {
            super.reset();

            actor = null;
            cMultiplexer = null;
            upgradeTip = null;
        }
    }

}
