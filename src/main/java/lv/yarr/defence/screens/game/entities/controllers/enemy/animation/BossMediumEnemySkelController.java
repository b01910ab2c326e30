/*
 * Spine skeleton controller for the medium boss enemies, using the same pattern as the big boss
 * one. Base init runs first, then the body attachment for BOSS_MEDIUM0–2 is set on the skeleton.
 * Movement, attack and death replace the animation on the general track, and only movement loops.
 * Completion callbacks come from the "attack-hit" and "death-finish" events handled in the base
 * class. Death spawns a big red effect.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class BossMediumEnemySkelController extends EnemySkelController {

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        // Runs first because it caches cEnemy and skeleton, which the switch below uses.
        super.init(ctx, entity, enemyBehavior);

        String skinBodyName;
        switch (cEnemy.getVisualType()) {
            case BOSS_MEDIUM0:
                skinBodyName = "enemy-boss-m0";
                break;
            case BOSS_MEDIUM1:
                skinBodyName = "enemy-boss-m1";
                break;
            case BOSS_MEDIUM2:
                skinBodyName = "enemy-boss-m2";
                break;
            default:
                // Any type outside BOSS_MEDIUM0–2 means the wrong controller was chosen for this
                // entity.
                throw new IllegalStateException("Unexpected enemy visual type: " + cEnemy.getVisualType());
        }
        skeleton.setAttachment("body", skinBodyName);
    }

    @Override
    public void emptyAnimation() {
        // Blends all tracks out to empty over 0.25 s.
        skelGroup.getAnimState().setEmptyAnimations(0.25f);
    }

    @Override
    public void animateAttack(Entity entity) {
        animState.setAnimation(TRACK_GENERAL, "attack0", false);
    }

    @Override
    public void animateDeath() {
        // Non-looping; onDeathAnimFinished fires on the clip's "death-finish" event, not when the
        // track ends.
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
