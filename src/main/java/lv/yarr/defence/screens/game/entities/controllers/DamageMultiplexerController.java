/*
 * Turns each damage-multiplexer building into a multiplicative modifier on the damage rate of
 * nearby buildings. When a multiplexer's node is initialized it attaches itself to the buildings
 * GameMapController reports around its tile, and when the node is destroyed it detaches from them.
 * When a building is added later, each multiplexer checks whether that building sits on one of its
 * nearest map nodes. A power upgrade recomputes the multiplexer's power and refreshes its
 * neighbours' rates without adding the modifier again. Each node also owns a hidden upgrade tip
 * entity and input listeners that open the tip or the upgrade popup.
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
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.FloatModifier;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.DamageMultiplexerComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingEntityAddedEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.upgrades.DamageMultiplexerUpgradeHandler;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class DamageMultiplexerController extends PoolableNodeIteratingSystem<DamageMultiplexerController.Node> implements EventHandler {

    private static final String TAG = DamageMultiplexerController.class.getSimpleName();

    /**
     * Any entity with a DamageMultiplexerComponent becomes a node of this system.
     */
    private static final Family family = Family.all(DamageMultiplexerComponent.class).get();

    private final GameContext ctx;

    private EntityActionSystem entityActionSystem;
    private GameMapController gameMapController;

    /**
     * Scratch list reused by both neighbour loops; each fills it only after clearing it, so
     * results from an earlier lookup never leak into the next.
     */
    private final Array<Entity> tmpEntities = new Array<>();

    public DamageMultiplexerController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        this.entityActionSystem = engine.getSystem(EntityActionSystem.class);
        this.gameMapController = engine.getSystem(GameMapController.class);

        // Only additions of new buildings are handled here; the handler is removed again in
        // removedFromEngine.
        ctx.getEvents().addHandler(this, BuildingEntityAddedEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams eventParams) {
        if (info instanceof BuildingEntityAddedEvent) {
            Entity building = ((BuildingEntityAddedEvent) info).getBuilding();
            BuildingComponent cBuilding = BuildingComponent.get(building);

            for (Node node : nodes) {
                // For each multiplexer, the map nodes around its tile are compared with the new
                // building's tile; for example, with a multiplexer at (3,4) and a building added
                // at (4,4), the modifier is attached only if (4,4) is among the returned nodes.
                Array<MapNode> nearestNodes = gameMapController.fillNearestMapNodes(node.cBuilding.getTileX(), node.cBuilding.getTileY());

                for (int i = 0; i < nearestNodes.size; i++) {
                    MapNode mapNode = nearestNodes.get(i);
                    if (cBuilding.getTileX() == mapNode.x && cBuilding.getTileY() == mapNode.y) {
                        cBuilding.getDamageRate().addModifier(node);
                        cBuilding.getDamageRate().refreshValue();
                        // Stopping at the first match attaches a given multiplexer to the new
                        // building at most once per event.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        ctx.getEvents().removeHandler(this);
    }

    @Override
    protected void initializeNode(Entity entity, Node node) {
        // Init
        node.init(this, entity);

        // Put back to surrounded buildings
        putOrRefreshDamageRate(node, true);
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
    }

    @Override
    protected void nodeDestroying(Entity entity, Node node) {
        // Remove from surrounded buildings
        onMultiplexerDestroyed(node);

        super.nodeDestroying(entity, node);
    }

    /**
     * addModifier is true on first placement and false after a power upgrade, when the node is
     * already attached and only the cached rate needs recomputing.
     */
    private void putOrRefreshDamageRate(Node node, boolean addModifier) {
        tmpEntities.clear();

        gameMapController.fillNearestBuildings(node.cBuilding.getTileX(), node.cBuilding.getTileY(), tmpEntities);
        for (int i = 0; i < tmpEntities.size; i++) {
            Entity entity = tmpEntities.get(i);
            BuildingComponent cBuilding = BuildingComponent.get(entity);
            if (addModifier) cBuilding.getDamageRate().addModifier(node);
            cBuilding.getDamageRate().refreshValue();
        }
    }

    /**
     * Mirror of putOrRefreshDamageRate: the same neighbour lookup, but the modifier is removed and
     * each rate is recomputed without it.
     */
    private void onMultiplexerDestroyed(Node node) {
        tmpEntities.clear();

        gameMapController.fillNearestBuildings(node.cBuilding.getTileX(), node.cBuilding.getTileY(), tmpEntities);
        for (int i = 0; i < tmpEntities.size; i++) {
            Entity entity = tmpEntities.get(i);
            BuildingComponent cBuilding = BuildingComponent.get(entity);
            cBuilding.getDamageRate().removeModifier(node);
            cBuilding.getDamageRate().refreshValue();
        }
    }

    /**
     * Pooled per-entity state that also acts as the FloatModifier attached to neighbours' damage
     * rates, so its power value directly scales their damage.
     */
    public static class Node implements Pool.Poolable, FloatModifier {
        private DamageMultiplexerController controller;
        private GameContext ctx;

        private Actor actor;
        private Entity multiplexer;
        private DamageMultiplexerComponent cMultiplexer;
        private BuildingComponent cBuilding;

        private Entity upgradeTip;
        private Action upgradeTipCustomAction;

        public Node() {
        }

        public void init(DamageMultiplexerController controller, Entity multiplexer) {
            this.controller = controller;

            this.multiplexer = multiplexer;
            this.actor = ActorComponent.get(multiplexer).getActor();
            this.cMultiplexer = DamageMultiplexerComponent.get(multiplexer);
            this.cBuilding = BuildingComponent.get(multiplexer);
            this.ctx = controller.ctx;

            // Final local copy so the anonymous signal listener can call back into the controller.
            final DamageMultiplexerController ctr = controller;
            // Add listener
            cMultiplexer.getPowerUpgrade().signal.add(new Listener<Upgrade>() {
                @Override
                public void receive(Signal<Upgrade> signal, Upgrade upgrade) {
                    updatePower();
                    ctr.putOrRefreshDamageRate(Node.this, false);
                }
            });

            // The tip is created before the listeners because the tap handler tests its
            // visibility.
            createUpgradeTip();

            actor.addListener(new ActorGestureListener() {
                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    // A long press skips the tip and opens the upgrade popup directly.
                    showUpgradePopup();
                    return true;
                }

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // The tip is shown only while it is hidden and the camera is not panning, so a
                    // drag that ends on the building does not open it.
                    if (!EntityUtils.isVisible(upgradeTip) && !ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
                        showUpgradeTip();
                    }
                }
            });

            // Power is set here, before initializeNode attaches the node to its neighbours, so
            // their first refresh already uses a computed power.
            updatePower();
        }

        private void updatePower() {
            cMultiplexer.setPower(GameMath.evalDamageMultiplexerPower(cMultiplexer));
        }

        private void showUpgradeTip() {
            // Any action still running on the tip is replaced by the full-show action, then the
            // appearance is announced for the multiplexer entity.
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipFullAction());
            BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), multiplexer);
        }

        private void createUpgradeTip() {
            // Tapping the tip opens the upgrade popup and swaps the tip's running action for the
            // on-click action.
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", multiplexer, new Runnable() {
                @Override
                public void run() {
                    showUpgradePopup();
                    upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, upgradeTip, upgradeTipCustomAction, BuildingTipUtil.createTipOnClickAction());
                }
            });
            // The tip starts hidden and becomes visible only through showUpgradeTip.
            VisibilityComponent.get(upgradeTip).setVisible(false);
            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup() {
            // Each popup gets a fresh upgrade handler bound to this multiplexer and a close
            // listener that does nothing.
            ShowUpgradePopupEvent.dispatch(ctx.getEvents(), new DamageMultiplexerUpgradeHandler(ctx, multiplexer), ShowUpgradePopupEvent.CloseListener.empty);
        }

        @Override
        public void reset() {
            controller = null;
            actor = null;
            cMultiplexer = null;
            cBuilding = null;
            ctx = null;
            upgradeTip = null;
        }

        @Override
        public float modify(float input) {
            // For example, a base damage rate of 10 with power 1.5 yields 15 for every building
            // this node is attached to.
            return input * cMultiplexer.getPower();
        }
    }
}
