/*
 * Engine system that owns the enemy-route entity. When added to an engine it builds the entity
 * with its route component and actor, puts it on the route render layer and hides it.
 * setEnemyRoute forwards nodes to the component, whose signal makes the actor rebuild its path, so
 * it only works after addedToEngine. setVisible swaps fade actions to show or hide the route.
 */
package lv.yarr.defence.screens.game.controllers.enemyroute;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.InfoComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;

public class EnemyRouteController extends EntitySystem {
    private final GameContext ctx;

    private Entity enemyRoute;
    private EnemyRouteComponent cEnemyRoute;

    /**
     * Starts false to match the visible(false) action added in addedToEngine, so an early
     * setVisible(false) does nothing.
     */
    private boolean visible = false;

    private Action visibilityAction;

    public EnemyRouteController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        enemyRoute = engine.createEntity();
        enemyRoute.add(engine.createComponent(InfoComponent.class).init("Enemy Route"));
        enemyRoute.add(cEnemyRoute = engine.createComponent(EnemyRouteComponent.class).init());
        EnemyRouteActor enemyRouteActor = new EnemyRouteActor(ctx, cEnemyRoute);
        DrawableUtils.initActor(ctx, enemyRoute, enemyRouteActor);

        // Render layer
        RenderLayerComponent renderLayer = RenderLayerComponent.get(enemyRoute);
        renderLayer.setLayer(RenderLayers.ENEMY_ROUTE);

        // Finish entity
        engine.addEntity(enemyRoute);

        // Visibility action
        ctx.getSystem(EntityActionSystem.class)
                .addAction(enemyRoute, visibilityAction = ActionsDrawable.visible(false));
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.removeEntity(enemyRoute);
    }

    public void setEnemyRoute(Array<MapNode> nodes) {
        cEnemyRoute.setMapNodes(nodes);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Repeated calls with the same value return here and do not restart a running fade.
        if (this.visible == visible) return;
        this.visible = visible;

        EntityActionSystem elementActionSystem = ctx.getSystem(EntityActionSystem.class);
        // Any fade still running is removed first, so the old and new fades do not both act on the
        // entity.
        if (visibilityAction != null) {
            elementActionSystem.removeAction(enemyRoute, visibilityAction);
            visibilityAction = null;
        }
        if (visible) {
            // Visible is set before fading in, and on hiding it is cleared only after the 0.35 s
            // fade out, so the route stays on screen during either fade.
            elementActionSystem.addAction(enemyRoute, visibilityAction = Actions.sequence(
                    ActionsDrawable.visible(true),
                    ActionsDrawable.fadeIn(0.35f)
            ));
        } else {
            elementActionSystem.addAction(enemyRoute, visibilityAction = Actions.sequence(
                    ActionsDrawable.fadeOut(0.35f),
                    ActionsDrawable.visible(false)
            ));
        }
    }
}
