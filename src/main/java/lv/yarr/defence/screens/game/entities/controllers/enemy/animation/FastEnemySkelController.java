/*
 * Spine skeleton controller for the fast enemies. After the base init it picks two attachments by
 * visual type: a body for FAST0–4 and a shadow, small by default and medium for FAST3 and FAST4.
 * Movement, attack and death set named animations on the general track, and only movement loops.
 * The base class's "attack-hit" and "death-finish" events report completion. Death spawns the
 * small red effect.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class FastEnemySkelController extends EnemySkelController {

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        // Runs first because cEnemy and skeleton are read below.
        super.init(ctx, entity, enemyBehavior);

        // Default shadow, overridden only by the FAST3 and FAST4 cases.
        String skinShadowName = "shadow-small";

        String skinBodyName;
        switch (cEnemy.getVisualType()) {
            case FAST0:
                skinBodyName = "enemy-fast0";
                break;
            case FAST1:
                skinBodyName = "enemy-fast1";
                break;
            case FAST2:
                skinBodyName = "enemy-fast2";
                break;
            case FAST3:
                skinBodyName = "enemy-fast3";
                skinShadowName = "shadow-medium";
                break;
            case FAST4:
                skinBodyName = "enemy-fast4";
                skinShadowName = "shadow-medium";
                break;
            default:
                // Any type outside FAST0–4 is rejected before any attachment changes.
                throw new IllegalStateException("Unexpected enemy visual type: " + cEnemy.getVisualType());
        }
        skeleton.setAttachment("body", skinBodyName);
        // Both slots are set each time, so a reused skeleton cannot keep an older shadow.
        skeleton.setAttachment("shadow", skinShadowName);
    }

    @Override
    public void emptyAnimation() {
        skelGroup.getAnimState().setEmptyAnimations(0.25f);
    }

    @Override
    public void animateAttack(Entity entity) {
        animState.setAnimation(TRACK_GENERAL, "attack0", false);
    }

    @Override
    public void animateDeath() {
        animState.setAnimation(TRACK_GENERAL, "death0", false);
    }

    @Override
    public void animateMovement() {
        // Looping movement on track 0, kept until attack or death replaces it.
        animState.setAnimation(TRACK_GENERAL, "movement0", true);
    }

    @Override
    public void createDeathEffect() {
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectSmall(ctx, pos, ColorizationUtil.ColorProfile.RED);
    }
}
