/*
 * Manages obstacle entities that the player can pay to remove. Each obstacle gets a Node when it
 * enters the system. A click on the obstacle highlights it and shows a destroy tip, and a click on
 * that tip dispatches a popup event with the Node as its handler. The Node then supplies the
 * price, performs the removal and clears the highlight when the popup closes. The controller
 * itself does no per-frame work. It only listens for events that require open tips to be hidden.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.ObstacleComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.events.ShowRemoveObstaclePopupEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class ObstacleController extends PoolableNodeIteratingSystem<ObstacleController.Node> implements EventHandler<EntityEventParams> {
    /**
     * Every entity with an ObstacleComponent gets a Node.
     */
    private static final Family family = Family.all(ObstacleComponent.class).get();
    private final GameContext ctx;
    private EntityActionSystem entityActionSystem;

    public ObstacleController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
    }

    // Base

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Nodes reach the action system through their controller when showing or hiding tips, so
        // they rely on this lookup having run.
        this.entityActionSystem = engine.getSystem(EntityActionSystem.class);
        this.ctx.getEvents().addHandler(this, BuildingUpgradeTipAppearsEvent.class, WorldCameraHandlesTouchEvent.class);
    }

    @Override
    public void handle(EventInfo info, EntityEventParams params) {
        if (info instanceof BuildingUpgradeTipAppearsEvent) {
            final Entity entity = ((BuildingUpgradeTipAppearsEvent) info).getEntity();
            // When any tip appears, every obstacle except the one that raised it hides its tip. A
            // tip opened on a non-obstacle entity therefore hides all of them.
            hideUpgradeTip(entity);
        } else if (info instanceof WorldCameraHandlesTouchEvent) {
            // Passing null hides the tip of every node whose obstacle is set.
            hideUpgradeTip(null);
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
        node.init(this, entity);
    }

    // Processing

    @Override
    protected void processNode(Node node, float deltaTime) {
        // Do nothing
    }

    // Custom

    private void hideUpgradeTip(Entity entity) {
        for (int i = 0; i < this.nodes.size; i++) {
            Node node = this.nodes.get(i);
            // Identity comparison: only the node owning the given entity keeps its tip.
            if (node.obstacle != entity) {
                node.hideRemoveTip();
            }
        }

    }

    // Node

    static class Node implements Pool.Poolable, ShowRemoveObstaclePopupEvent.Handler {

        private ObstacleController controller;

        private Entity obstacle;
        private BuildingComponent cBuilding;
        private String regPrefix;

        private Entity removeTip;
        private GameContext ctx;
        private Action removeTipCustomAction;

        // Base

        public void init(ObstacleController controller, Entity obstacle) {
            this.controller = controller;
            this.obstacle = obstacle;
            this.ctx = controller.ctx;

            // The prefix comes from the selected map type, so the obstacle region names follow
            // that map's art.
            regPrefix = ctx.getData().getSelectedMapType().resourcesPrefix;

            cBuilding = BuildingComponent.get(this.obstacle);
            createRemoveTip();

            ActorComponent.get(this.obstacle).getActor().addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showRemoveTip();
                }
            });
        }

        private void showRemoveTip() {
            // Does nothing while the tip is already visible or the camera is treating the touch as
            // a pan.
            if (!EntityUtils.isVisible(removeTip)
                    && !ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) {
                setSelected(true);
                removeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, removeTip,
                        removeTipCustomAction, BuildingTipUtil.createTipFullAction(Actions.run(unselectAction)));
                // Raised after this tip is shown; the controller's handler then hides the other
                // obstacles' tips but not this one.
                BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), obstacle);
            }
        }

        private void setSelected(boolean selected) {
            // Swaps the obstacle's region between the highlighted "-light" variant and the plain
            // one.
            DrawableUtils.changeRegion(ctx, obstacle, "game", regPrefix + (selected? "obstacle0-light" : "obstacle0"));
        }

        /**
         * One instance per node is reused for every tip animation instead of creating a new one on
         * each click.
         */
        private Runnable unselectAction = new Runnable() {
            @Override
            public void run() {
                setSelected(false);
            }
        };

        public void hideRemoveTip() {
            // Guards against a node whose tip was never created or was cleared by reset.
            if (removeTip == null) return;

            VisibilityComponent visibilityComp = VisibilityComponent.get(removeTip);
            // Acts only on a visible tip, so repeated hide events do not restart the hide
            // animation or touch the region again.
            if (visibilityComp.isVisible()) {
                setSelected(false);
                removeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem, removeTip,
                        removeTipCustomAction, BuildingTipUtil.createTipHideAction());
            }
        }

        private void createRemoveTip() {
            // Clicking the tip opens the removal popup with this node as handler and switches the
            // tip to its on-click animation.
            removeTip = BuildingTipProducer.create(ctx, "tip-destroy", obstacle, new Runnable() {
                @Override
                public void run() {
                    ShowRemoveObstaclePopupEvent.dispatch(ctx.getEvents(), Node.this);
                    removeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
                            removeTip, removeTipCustomAction, BuildingTipUtil.createTipOnClickAction());
                }
            });
            VisibilityComponent visibilityComp = VisibilityComponent.get(removeTip);
            visibilityComp.setVisible(false);

            // Created hidden and added to the engine once per node; showRemoveTip and
            // hideRemoveTip only toggle it through actions.
            ctx.getEngine().addEntity(removeTip);
        }

        @Override
        public void reset() {
            controller = null;
            obstacle = null;
            cBuilding = null;
            removeTip = null;
            ctx = null;
            removeTipCustomAction = null;
        }

        // Remove obstacle handler

        @Override
        public void popupClosed() {
            // obstacle is null once the node has been reset, and the region change is then
            // skipped.
            if (obstacle != null) {
                setSelected(false);
            }
        }

        @Override
        public double getRemovalPrice() {
            // The price depends only on the selected map's data, so it is the same for every
            // obstacle on that map.
            return GameMath.evalObstacleRemovalPrice(ctx.getData().getSelectedMapData());
        }

        @Override
        public boolean tryRemove() {
            // The game logic decides whether the removal succeeds for this price. The entity is
            // removed and the analytics event logged only on success, and the result goes back to
            // the popup.
            boolean result = ctx.getLogic().removeObstacle(cBuilding.getBuildingData(), getRemovalPrice());
            if (result) {
                ctx.getEngine().removeEntity(obstacle);

                GameAnalyst.logObstacleRemoved();
            }
            return result;
        }
    }

}
