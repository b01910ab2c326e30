/*
 * Runs wall buildings on top of CommonBuildingController, giving each wall an upgrade tip entity
 * and a fading reaction to deactivation. Each node creates a hidden tip at init and shows it when
 * its wall is tapped while an upgrade is available and the camera is not panning. Tapping the tip
 * opens the upgrade popup. Any touch handled by the world camera hides the tips of all walls. An
 * enemy stun event is passed to the node of the wall it names. Max HP for auto-upgrades comes from
 * GameMath.getWallMaxHp.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.entities.BuildingHpAutoUpgrader;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.WallComponent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipAppearsEvent;
import lv.yarr.defence.screens.game.entities.events.BuildingUpgradeTipHideRequestEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeactivateBuildingEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingTipProducer;
import lv.yarr.defence.screens.game.events.ShowUpgradePopupEvent;
import lv.yarr.defence.screens.game.events.WorldCameraHandlesTouchEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.upgrades.WallUpgradeHandler;

public class WallController  extends CommonBuildingController<WallController.WallNode> {

    public WallController(GameContext ctx) {
        super(ctx, Family.all(WallComponent.class).get(), WallNode.class);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        ctx.getEvents().addHandler(this,
                WorldCameraHandlesTouchEvent.class,
                EnemyDeactivateBuildingEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        // Base handling runs first, then the wall-specific events.
        super.handle(eventInfo, eventParams);

        if (eventInfo instanceof WorldCameraHandlesTouchEvent) {
            // Hiding upgrade tip as soon as the world camera handles a touch
            hideUpgradeTip(null);

        } else if (eventInfo instanceof EnemyDeactivateBuildingEvent) {
            EnemyDeactivateBuildingEvent event = (EnemyDeactivateBuildingEvent) eventInfo;
            // The event can name any building; only entities in this system's family have a wall
            // node.
            if (!family.matches(event.getBuilding())) return;
            WallNode node = findNode(event.getBuilding());
            node.onStunDeactivation(event.getDuration());
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        ctx.getEvents().removeHandler(this);
    }

    @Override
    protected void initializeNode(Entity entity, WallNode node) {
        node.init(this, entity);
    }

    @Override
    protected void processNode(WallNode node, float deltaTime) {
        node.update(deltaTime);
    }

    /**
     * Passing null hides every wall's tip, since no node's entity is null.
     */
    private void hideUpgradeTip(Entity exceptBuilding) {
        for (int i = 0, size = nodes.size; i < size; i++) {
            WallNode node = nodes.get(i);
            if (node.entity == exceptBuilding) continue;
            node.hideUpgradeTip();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Node class
    ///////////////////////////////////////////////////////////////////////////

    public static class WallNode extends CommonBuildingNode implements BuildingHpAutoUpgrader.MaxHpEvaluator {
        /**
         * Tip entity owned by this node, created hidden in init.
         */
        private Entity upgradeTip;

        /**
         * Action currently running on the tip; each transition passes it to removeAndAddNewAction
         * and stores the replacement, so tip animations never stack.
         */
        private Action upgradeTipCustomAction;

        public void init(WallController controller, Entity entity) {
            super.init(controller, entity, controller.ctx);
            createUpgradeTip();

            ActorComponent cActor = ActorComponent.get(entity);
            // ActorGestureListener arguments are half tap square 20, tap interval 0.4 s, long
            // press duration and max fling delay 0.15 s.
            cActor.getActor().addListener(new ActorGestureListener(20, 0.4f, Const.UX.LONG_PRESS_DURATION, 0.15f) {

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // A tap is ignored while the tip is already shown or the camera is panning, so
                    // dragging the map does not open tips.
                    if (EntityUtils.isVisible(upgradeTip) || ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) return;
                    if (!isUpgradeAvailable()) return;

                    upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
                            upgradeTip, upgradeTipCustomAction,
                            BuildingTipUtil.createTipFullAction());
                    BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
                }
            });

            addVisualPart(entity);
        }

        public void hideUpgradeTip() {
            // Does nothing when there is no tip or it is already hidden, which keeps the broadcast
            // hide cheap.
            if (upgradeTip == null || !VisibilityComponent.get(upgradeTip).isVisible()) return;

            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
                    upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipHideAction());
            BuildingUpgradeTipHideRequestEvent.dispatch(ctx.getEvents(), entity);
        }

        @Override
        void onPositionChanged() {
        }

        private void createUpgradeTip() {
            // Clicking the tip opens the popup, if an upgrade is available, and plays the click
            // animation.
            upgradeTip = BuildingTipProducer.create(ctx, "tip-upgrade", entity, new Runnable() {
                @Override
                public void run() {
                    showUpgradePopup();

                    upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
                            upgradeTip, upgradeTipCustomAction,
                            BuildingTipUtil.createTipOnClickAction());
                }
            });
            // Hidden before being added so it does not appear until a tap shows it.
            VisibilityComponent.get(upgradeTip).setVisible(false);
            ctx.getEngine().addEntity(upgradeTip);
        }

        private void showUpgradePopup() {
            if (!isUpgradeAvailable()) {
                return;
            }

            // The popup gets a new WallUpgradeHandler for this wall and an empty close listener.
            ShowUpgradePopupEvent.dispatch(ctx.getEvents(), new WallUpgradeHandler(ctx, entity), ShowUpgradePopupEvent.CloseListener.empty);
        }

        @Override
        public void reset() {
            super.reset();
            upgradeTip = null;
            upgradeTipCustomAction = null;
        }

        @Override
        public float evaluate(BuildingComponent cBuilding, int upgradeLevel) {
            return GameMath.getWallMaxHp(cBuilding, upgradeLevel);
        }

        /**
         * Unlike tap, shows the tip with no visibility, camera or availability checks, using the
         * appear animation.
         */
        public void showUpgradeTipForce() {
            upgradeTipCustomAction = BuildingTipUtil.removeAndAddNewAction(controller.entityActionSystem,
                    upgradeTip, upgradeTipCustomAction,
                    BuildingTipUtil.createTipAppearAction());
            BuildingUpgradeTipAppearsEvent.dispatch(ctx.getEvents(), entity);
        }

        @Override
        protected void onDeactivationActions(boolean active) {
            if (active) {
                controller.entityActionSystem.clearActions(entity);
                controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeOut(0.3f));

            } else {
                controller.entityActionSystem.clearActions(entity);
                controller.entityActionSystem.addAction(entity, ActionsDrawable.fadeIn(0.1f));
            }
        }

        @Override
        public void update(float deltaTime) {
            super.update(deltaTime);
        }
    }
}
