/*
 * Configures the Spine skeleton of an enemy whose visual type is HARVEST0 to HARVEST2 and plays
 * its animations. init picks a body attachment from the visual type. The animate methods put named
 * clips on track 0, and the death effect spawns a small green burst at the enemy's position.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class HarvestEnemySkelController extends EnemySkelController {

    @Override
    public void init(GameContext ctx, Entity entity, EnemyAnimationController.EnemyBehavior behavior) {
        // The base init runs first because the lines below read cEnemy and skelGroup, which this
        // class never assigns.
        super.init(ctx, entity, behavior);

        String bodyAtlasAttachmentName;
        // Each visual type maps to its numbered attachment, e.g. HARVEST1 gives
        // "enemy-harvester1". Any other type throws, so this controller fits harvest enemies only.
        switch (cEnemy.getVisualType()) {
            case HARVEST0:
                bodyAtlasAttachmentName = "enemy-harvester0";
                break;
            case HARVEST1:
                bodyAtlasAttachmentName = "enemy-harvester1";
                break;
            case HARVEST2:
                bodyAtlasAttachmentName = "enemy-harvester2";
                break;
            default:
                throw new IllegalStateException("Unexpected enemy visual type: " + cEnemy.getVisualType());
        }
        skelGroup.getSkeleton().setAttachment("body", bodyAtlasAttachmentName);
    }

    @Override
    public void emptyAnimation() {
        // Fades every track to the empty animation over 0.25 seconds rather than cutting the
        // current clip off.
        skelGroup.getAnimState().setEmptyAnimations(0.25f);
    }

    @Override
    public void animateAttack(Entity targetEntity) {
        // One-shot clip on track 0 that replaces whatever plays there; the target entity is not
        // used.
        skelGroup.getAnimState().setAnimation(0, "attack0", false);
    }

    @Override
    public void animateDeath() {
        skelGroup.getAnimState().setAnimation(0, "death0", false);
    }

    @Override
    public void animateMovement() {
        // The true flag makes movement loop until another clip replaces it on track 0.
        animState.setAnimation(0, "movement0", true);
    }

    @Override
    public void createDeathEffect() {
        // The position is read into the shared tmpVec0 scratch vector, so no new vector is created
        // per death.
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectSmall(ctx, pos, ColorizationUtil.ColorProfile.GREEN);
    }
}
