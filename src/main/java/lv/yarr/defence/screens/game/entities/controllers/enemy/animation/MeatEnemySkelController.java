/*
 * Configures the Spine skeleton of an enemy whose visual type is MEAT0 to MEAT8 and plays its
 * animations. init picks both a body attachment and a shadow size from the visual type and writes
 * them to the skeleton once the choice is made. The other overrides play the same track-0 clips as
 * the harvest controller, and the death effect uses a red colour profile.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Skeleton;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class MeatEnemySkelController extends EnemySkelController {

    @Override
    public void init(GameContext ctx, Entity entity, EnemyAnimationController.EnemyBehavior behavior) {
        // The base init runs first because the lines below read cEnemy and skelGroup, which this
        // class never assigns.
        super.init(ctx, entity, behavior);

        String bodyAtlasAttachmentName;
        // Medium is the default shadow. MEAT0 to MEAT3 change it to small and MEAT8 to big, so
        // MEAT4 to MEAT7 keep medium.
        String shadowAtlasAttachmentName = "shadow-medium";
        // Any visual type outside MEAT0 to MEAT8 throws before the skeleton is touched.
        switch (cEnemy.getVisualType()) {
            case MEAT0:
                bodyAtlasAttachmentName = "enemy-meat0";
                shadowAtlasAttachmentName = "shadow-small";
                break;
            case MEAT1:
                bodyAtlasAttachmentName = "enemy-meat1";
                shadowAtlasAttachmentName = "shadow-small";
                break;
            case MEAT2:
                bodyAtlasAttachmentName = "enemy-meat2";
                shadowAtlasAttachmentName = "shadow-small";
                break;
            case MEAT3:
                bodyAtlasAttachmentName = "enemy-meat3";
                shadowAtlasAttachmentName = "shadow-small";
                break;
            case MEAT4:
                bodyAtlasAttachmentName = "enemy-meat4";
                break;
            case MEAT5:
                bodyAtlasAttachmentName = "enemy-meat5";
                break;
            case MEAT6:
                bodyAtlasAttachmentName = "enemy-meat6";
                break;
            case MEAT7:
                bodyAtlasAttachmentName = "enemy-meat7";
                break;
            case MEAT8:
                bodyAtlasAttachmentName = "enemy-meat8";
                shadowAtlasAttachmentName = "shadow-big";
                break;
            default:
                throw new IllegalStateException("Unexpected enemy visual type: " + cEnemy.getVisualType());
        }
        // Both slots are set only after the switch, so an unknown type leaves the skeleton
        // unchanged. For example, MEAT8 sets body "enemy-meat8" and shadow "shadow-big".
        Skeleton skeleton = skelGroup.getSkeleton();
        skeleton.setAttachment("body", bodyAtlasAttachmentName);
        skeleton.setAttachment("shadow", shadowAtlasAttachmentName);
    }

    @Override
    public void emptyAnimation() {
        // Fades every track to the empty animation over 0.25 seconds.
        skelGroup.getAnimState().setEmptyAnimations(0.25f);
    }

    @Override
    public void animateAttack(Entity targetEntity) {
        // One-shot clip on track 0; the target entity is not used.
        skelGroup.getAnimState().setAnimation(0, "attack0", false);
    }

    @Override
    public void animateDeath() {
        skelGroup.getAnimState().setAnimation(0, "death0", false);
    }

    @Override
    public void animateMovement() {
        // Looping movement clip that repeats until another animation replaces it on track 0.
        animState.setAnimation(0, "movement0", true);
    }

    @Override
    public void createDeathEffect() {
        // Reuses the tmpVec0 scratch vector for the position; RED is this enemy's death-burst
        // colour.
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectSmall(ctx, pos, ColorizationUtil.ColorProfile.RED);
    }
}
