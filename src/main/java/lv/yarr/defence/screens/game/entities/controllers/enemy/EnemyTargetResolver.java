/*
 * Base class for strategies that choose the entities enemies may attack. Subclasses refill the
 * shared targets array on each call. EmptyTargetResolver returns that array without ever filling
 * it, so its result is always empty.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.GameContext;

public abstract class EnemyTargetResolver {
    protected final GameContext ctx;
    protected final Array<Entity> targets = new Array<>();

    public EnemyTargetResolver(GameContext ctx) {
        this.ctx = ctx;
    }

    public abstract Array<Entity> findTargets(EnemyController.Node attackData);

    public static class EmptyTargetResolver extends EnemyTargetResolver {
        public EmptyTargetResolver(GameContext ctx) {
            super(ctx);
        }

        @Override
        public Array<Entity> findTargets(EnemyController.Node attackData) {
            return targets;
        }
    }
}
