/*
 * Abstract base for enemies drawn as Spine skeletons. init caches the actor's skeleton and
 * animation state, then registers listeners that turn the named Spine events "attack-hit" and
 * "death-finish" into EnemyBehavior callbacks. Subclasses call super.init first, then set
 * attachments and start animations on TRACK_GENERAL. update does nothing here, and setTimeScale
 * scales the whole animation state. As a Pool.Poolable, reset drops every cached reference, so
 * init must run again before a reused instance works.
 */
package lv.yarr.defence.screens.game.entities.controllers.enemy.animation;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.spine.SpecificEventListener;
import com.soldatix.common.spine.scene2d.SkeletonGroup;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;

public abstract class EnemySkelController implements EnemyAnimationController, Pool.Poolable {

    /**
     * The single animation track every subclass uses, so a new movement, attack or death call
     * replaces the previous one.
     */
    protected static final int TRACK_GENERAL = 0;

    /**
     * Static scratch vectors shared by every instance; a value held in one is valid only until the
     * next use.
     */
    protected static final Vector2 tmpVec0 = new Vector2();
    protected static final Vector2 tmpVec1 = new Vector2();
    protected static final Vector2 tmpVec2 = new Vector2();

    protected GameContext ctx;

    protected SkeletonGroup skelGroup;
    protected Skeleton skeleton;
    protected AnimationState animState;

    protected EnemyComponent cEnemy;
    protected PositionComponent cPosition;

    protected EnemyBehavior enemyBehavior;

    @Override
    public void init(GameContext ctx, Entity entity, EnemyBehavior enemyBehavior) {
        this.ctx = ctx;
        this.enemyBehavior = enemyBehavior;
        this.skelGroup = (SkeletonGroup) ActorComponent.get(entity).getActor();
        this.skeleton = skelGroup.getSkeleton();
        this.animState = skelGroup.getAnimState();
        this.cEnemy = EnemyComponent.get(entity);
        this.cPosition = PositionComponent.get(entity);

        initAnimListeners();
    }

    @Override
    public void update(float deltaTime) {
    }

    @Override
    public void setTimeScale(float value) {
        // Applies to every track of the state, speeding up or slowing down whatever is playing.
        skelGroup.getAnimState().setTimeScale(value);
    }

    protected void initAnimListeners() {
        // Attack completion comes from an event keyed into the animation data, not from the track
        // ending, so an attack clip without an "attack-hit" event never reports.
        skelGroup.getAnimState().addListener(new SpecificEventListener("attack-hit") {
            @Override
            protected void onEvent(AnimationState.TrackEntry entry, Event e) {
                enemyBehavior.onAttackAnimFinished();
            }
        });

        // Death completion likewise depends on the clip carrying a "death-finish" event.
        skelGroup.getAnimState().addListener(new SpecificEventListener("death-finish") {
            @Override
            protected void onEvent(AnimationState.TrackEntry entry, Event e) {
                enemyBehavior.onDeathAnimFinished();
            }
        });
    }

    @Override
    public void reset() {
        // Clearing references keeps a pooled instance from holding the previous entity's actor and
        // components.
        ctx = null;
        enemyBehavior = null;
        skelGroup = null;
        skeleton = null;
        animState = null;
        cEnemy = null;
        cPosition = null;
    }
}
