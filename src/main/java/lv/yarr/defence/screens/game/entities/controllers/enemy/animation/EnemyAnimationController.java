package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.screens.game.GameContext;

/**
 * One controller serves one entity. init must be called before anything else, because every other
 * method uses the fields it sets.
 */
public interface EnemyAnimationController {

    void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior);

    /**
     * Updates general state of an animation
     */
    void update(float deltaTime);

    /**
     * Set speed modifier for animations
     */
    void setTimeScale(float value);

    /**
     * Removes all animations (except built in ones)
     */
    void emptyAnimation();

    /**
     * Start general movement animation
     */
    void animateMovement();

    /**
     * Start attack animation against the given tower entity.
     */
    void animateAttack(Entity towerEntity);

    /**
     * Start death animation
     */
    void animateDeath();

    /**
     * Create a death effect
     */
    void createDeathEffect();

    /**
     * Sprite controllers call these synchronously. Skeleton controllers call them from animation
     * events. The flying controller calls the attack callback at the end of its swoop.
     */
    interface EnemyBehavior {
        void onDeathAnimFinished();
        void onAttackAnimFinished();
    }
}
