/*
 * Drives a frame-based sprite animation for one enemy entity, choosing clips by the entity's
 * facing direction. The static initAnimation installs the first "-run-up" clip and returns the
 * base name for the visual type. init caches the actor and components and must run before any
 * other instance method, since they all read those fields. update compares the DirectionComponent
 * with the direction the current clip was built for, and on a change refreshAnimation swaps the
 * clip and sets the horizontal flip. There are no attack or death clips, so those calls report
 * completion to the EnemyBehavior at once.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.scene2d.AnimatedImage;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.EnemyVisualType;
import lv.yarr.defence.screens.game.entities.components.DirectionComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.producers.EnemyStuffProducer;

public class BaseEnemySpriteAnimationController implements EnemyAnimationController {

    /**
     * Static scratch vector shared by every instance; a position read into it must be used before
     * the next read overwrites it.
     */
    protected static final Vector2 tmpVec0 = new Vector2();

    protected GameContext ctx;
    protected Entity entity;
    protected AnimatedImage image;
    protected EnemyComponent cEnemy;
    protected PositionComponent cPosition;
    protected DirectionComponent cDirection;
    /**
     * Direction the current clip was built for; update compares it with the component to detect a
     * change.
     */
    protected DirectionComponent.Direction prevDirection;

    protected EnemyBehavior enemyBehavior;

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        this.ctx = ctx;
        this.image = (AnimatedImage) ActorComponent.get(entity).getActor();
        this.cEnemy = EnemyComponent.get(entity);
        this.cPosition = PositionComponent.get(entity);
        this.cDirection = DirectionComponent.get(entity);
        this.entity = entity;
        // Seeded with the current direction, so update reacts only to later changes.
        this.prevDirection = cDirection.get();
        this.enemyBehavior = enemyBehavior;

        setTimeScale(1f);
        // At MEAT0's 0.035 s per frame, an offset of 0.1 to 0.6 s is roughly 3 to 17 frames.
        image.addStateTime(MathUtils.random(0.1f, 0.6f)); // randomize the start so enemies don't play on the same frame
    }

    @Override
    public void update(float deltaTime) {
        // Enum identity comparison; a refresh happens only on the frame where the direction
        // actually changes.
        if (prevDirection != cDirection.get()) {
            refreshAnimation();
            prevDirection = cDirection.get();
        }
    }

    protected void refreshAnimation() {
        // Name is the component's base name plus a direction suffix, e.g. base "enemy-fast" facing
        // DOWN gives "enemy-fast-run-down".
        String animName = cEnemy.getBaseAnimName() + resolveAnimPrefix(cDirection.get());
        // Looks the clip up in the "game-enemy" group and loops it at the frame duration of this
        // enemy's visual type.
        DrawableUtils.changeAnimation(ctx, entity, "game-enemy", animName,
                getFrameDuration(cEnemy.getVisualType()),
                Animation.PlayMode.LOOP,
                1f, true);
        // LEFT has no clip of its own and reuses the right-facing clip mirrored; every other
        // direction clears the flip so a mirror left over from LEFT does not stay.
        if (cDirection.get() == DirectionComponent.Direction.LEFT) {
            image.setFlipX(true);
        } else {
            image.setFlipX(false);
        }
    }

    @Override
    public void setTimeScale(float timeScale) {
        image.setTimeScale(timeScale);
    }

    @Override
    public void emptyAnimation() {
        // no animation so no need to do anything here.
    }

    @Override
    public void animateMovement() {
        // no need to remove existing animation for sprite because we will replace the same animation
    }

    /**
     * No attack clip exists, so the behavior callback runs synchronously inside this call, and
     * callers must expect it before animateAttack returns.
     */
    @Override
    public void animateAttack(Entity entity) {
        enemyBehavior.onAttackAnimFinished();
    }

    /**
     * Likewise, death completes immediately through the behavior callback.
     */
    @Override
    public void animateDeath() {
        enemyBehavior.onDeathAnimFinished();
    }

    @Override
    public void createDeathEffect() {
        // Reads the position into the shared tmpVec0 and hands it straight to the effect producer.
        Vector2 pos = cPosition.get(tmpVec0);
        EnemyStuffProducer.createDeathEffectSmall(ctx, pos, ColorizationUtil.ColorProfile.RED);
    }

    /**
     * Returns the suffix appended to the base name; LEFT and RIGHT share "-run-right" because
     * refreshAnimation mirrors LEFT.
     */
    private String resolveAnimPrefix(DirectionComponent.Direction direction) {
        switch (direction) {
            case UP:
                return "-run-up";
            case DOWN:
                return "-run-down";
            case RIGHT:
            case LEFT:
                return "-run-right";
            default:
                // Thrown for any Direction constant without a case; a null direction fails earlier
                // with a NullPointerException from the switch.
                throw new IllegalStateException("Unknown direction: " + direction);
        }
    }

    /**
     * Static so it can run when the entity is created, before a controller instance exists; it
     * always starts with the "-run-up" clip, and the base name it returns is the prefix
     * refreshAnimation later builds on.
     */
    public static String initAnimation (GameContext ctx, Entity entity, EnemyDescription description) {
        float animTime = getFrameDuration(description.visualType);
        String animBaseName = resolveAnimBaseName(description.visualType);

        DrawableUtils.initAnimation(ctx, entity, "game-enemy", animBaseName + "-run-up",
                animTime,
                Animation.PlayMode.LOOP,
                1f);
        return animBaseName;
    }

    /**
     * Several visual types share one base name, e.g. all nine MEAT types map to "enemy-meat".
     */
    private static String resolveAnimBaseName(EnemyVisualType visualType) {
        switch (visualType) {
            case MEAT0:
            case MEAT1:
            case MEAT2:
            case MEAT3:
            case MEAT4:
            case MEAT5:
            case MEAT6:
            case MEAT7:
            case MEAT8:
                return "enemy-meat";
            case CANNON0:
            case CANNON1:
            case CANNON2:
                return "enemy-cannon";
            case HARVEST0:
            case HARVEST1:
            case HARVEST2:
                return "enemy-harvest";
            case FLYING0:
                return "enemy-flying";
            case FAST0:
            case FAST1:
            case FAST2:
            case FAST3:
            case FAST4:
                return "enemy-fast";
            case HEAVY0:
                return "enemy-heavy";
            case BOSS_MEDIUM0:
                return "enemy-boss";
            case BOSS_MEDIUM1:
                return "enemy-boss2";
            case BOSS_MEDIUM2:
                return "enemy-boss3";
            case BOSS_BIG0:
                return "enemy-boss3";
            case BOSS_BIG1:
                return "enemy-boss3";
            case BOSS_BIG2:
                return "enemy-boss3";
            default:
                throw new IllegalStateException("Unknown visual type: " + visualType);
        }
    }

    /**
     * Seconds per animation frame; a smaller value plays faster, e.g. FAST types at 0.025 s run 40
     * frames per second and boss types at 0.07 s about 14.
     */
    private static float getFrameDuration(EnemyVisualType visualType) {
        switch (visualType) {
            case MEAT0:
                return 0.035f;
            case MEAT1:
                return 0.035f;
            case MEAT2:
                return 0.035f;
            case MEAT3:
                return 0.035f;
            case MEAT4:
                return 0.035f;
            case MEAT5:
                return 0.035f;
            case MEAT6:
                return 0.035f;
            case MEAT7:
                return 0.035f;
            case MEAT8:
                return 0.035f;
            case CANNON0:
                return 0.040f;
            case CANNON1:
                return 0.040f;
            case CANNON2:
                return 0.040f;
            case HARVEST0:
                return 0.035f;
            case HARVEST1:
                return 0.035f;
            case HARVEST2:
                return 0.035f;
            case FLYING0:
                return 0.035f;
            case FAST0:
                return 0.025f;
            case FAST1:
                return 0.025f;
            case FAST2:
                return 0.025f;
            case FAST3:
                return 0.025f;
            case FAST4:
                return 0.025f;
            case HEAVY0:
                return 0.04f;
            case BOSS_MEDIUM0:
                return 0.07f;
            case BOSS_MEDIUM1:
                return 0.07f;
            case BOSS_MEDIUM2:
                return 0.07f;
            case BOSS_BIG0:
                return 0.07f;
            case BOSS_BIG1:
                return 0.07f;
            case BOSS_BIG2:
                return 0.07f;
            default:
                // Any visual type without a case fails here instead of playing at an arbitrary
                // speed.
                throw new IllegalStateException("Unknown visual type: " + visualType);
        }
    }
}
