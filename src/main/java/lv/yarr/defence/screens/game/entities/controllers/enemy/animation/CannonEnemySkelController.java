/*
 * Spine skeleton controller for the cannon enemies. The base init caches the skeleton and
 * animation state, then the body attachment for CANNON0–2 is set. Movement, attack and death each
 * set a named animation on the general track, and movement alone loops. Completion is reported by
 * the base class's event listeners. Unlike the other controllers, death uses the small effect in
 * the yellow colour profile.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class CannonEnemySkelController extends EnemySkelController {

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        // Must precede the switch, which reads cEnemy and writes through skeleton.
        super.init(ctx, entity, enemyBehavior);

        String skinBodyName;
        switch (cEnemy.getVisualType()) {
            case CANNON0:
                skinBodyName = "enemy-cannon0";
                break;
            case CANNON1:
                skinBodyName = "enemy-cannon1";
                break;
            case CANNON2:
                skinBodyName = "enemy-cannon2";
                break;
            default:
                // Only CANNON0–2 have a body attachment here.
                throw new IllegalStateException("Unexpected enemy visual type: " + cEnemy.getVisualType());
        }
        skeleton.setAttachment("body", skinBodyName);
    }

    @Override
    public void emptyAnimation() {
        // Mixes out every track over 0.25 s.
        skelGroup.getAnimState().setEmptyAnimations(0.25f);
    }

    @Override
    public void animateAttack(Entity entity) {
        // Single-play attack on track 0, interrupting movement; its "attack-hit" event triggers
        // onAttackAnimFinished.
        animState.setAnimation(TRACK_GENERAL, "attack0", false);
    }

    @Override
    public void animateDeath() {
        animState.setAnimation(TRACK_GENERAL, "death0", false);
    }

    @Override
    public void animateMovement() {
        // Looping, so movement keeps playing until another call replaces it on the same track.
        animState.setAnimation(TRACK_GENERAL, "movement0", true);
    }

    @Override
    public void createDeathEffect() {
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectSmall(ctx, pos, ColorizationUtil.ColorProfile.YELLOW);
    }
}
