/*
 * Spine skeleton controller for the big boss enemies. After the base init it puts the body
 * attachment for BOSS_BIG0–2 on the skeleton. Movement, attack and death each set one named
 * animation on the general track, and only movement loops. Attack and death completion reach the
 * behavior through the event listeners the base class registers. Death spawns the big red effect.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class BossBigEnemySkelController extends EnemySkelController {

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        // Must come first, since it fills cEnemy and skeleton, which the switch below reads.
        super.init(ctx, entity, enemyBehavior);

        String skinBodyName;
        switch (cEnemy.getVisualType()) {
            case BOSS_BIG0:
                skinBodyName = "enemy-boss-b0";
                break;
            case BOSS_BIG1:
                skinBodyName = "enemy-boss-b1";
                break;
            case BOSS_BIG2:
                skinBodyName = "enemy-boss-b2";
                break;
            default:
                // Only the three BOSS_BIG types have a body attachment here.
                throw new IllegalStateException("Unexpected enemy visual type: " + cEnemy.getVisualType());
        }
        skeleton.setAttachment("body", skinBodyName);
    }

    @Override
    public void emptyAnimation() {
        // Fades out every track over 0.25 s instead of cutting it.
        skelGroup.getAnimState().setEmptyAnimations(0.25f);
    }

    @Override
    public void animateAttack(Entity entity) {
        // Replaces whatever plays on track 0; onAttackAnimFinished comes from the "attack-hit"
        // event.
        animState.setAnimation(TRACK_GENERAL, "attack0", false);
    }

    @Override
    public void animateDeath() {
        animState.setAnimation(TRACK_GENERAL, "death0", false);
    }

    @Override
    public void animateMovement() {
        animState.setAnimation(TRACK_GENERAL, "movement0", true);
    }

    @Override
    public void createDeathEffect() {
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectBig(ctx, pos, ColorizationUtil.ColorProfile.RED);
    }
}
