/*
 * Casts player skills at a touched point. performSkill picks the fireball or freeze routine by the
 * skill's type, and each routine converts the stage point into world-group coordinates through the
 * shared scratch vector. Each routine then spawns effect entities in the Ashley engine and
 * schedules timed actions on the EntityActionSystem that later dispatch an AreaDamageEvent and
 * play a sound. A SkillUsedEvent follows every call. When session acceleration is on, skill
 * timings are halved and particle effects run at double speed.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

import lv.yarr.defence.data.skills.FireballSkillData;
import lv.yarr.defence.data.skills.FreezeSkillData;
import lv.yarr.defence.data.skills.SkillData;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.data.DamageType;
import lv.yarr.defence.screens.game.entities.events.AreaDamageEvent;
import lv.yarr.defence.screens.game.entities.events.SkillUsedEvent;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.AlphaAction;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class SkillsPerformer {

    /**
     * Shared scratch vector reused by every call. The delayed actions below use copies of its x and y
     * taken when the skill is cast.
     */
    private static final Vector2 tmpVec = new Vector2();

    /**
     * x and y are in the stage's coordinates. The casts to the concrete data classes rely on
     * getType matching the data's class; a FIREBALL type carrying other data would throw
     * ClassCastException.
     */
    public static void performSkill(GameContext ctx, final Stage stage, SkillData skillData, float x, float y) {
        switch (skillData.getType()) {
            case FIREBALL: performFireball(ctx, stage, (FireballSkillData)skillData, x, y); break;
            case FREEZE:   performFreeze(ctx, stage, (FreezeSkillData)skillData, x, y); break;
        }

        // Sent after the switch on every call, even for a type with no case here. It is sent at
        // once, before the delayed damage of either skill lands.
        SkillUsedEvent.dispatch(ctx.getEvents());
    }

    private static void performFreeze(final GameContext ctx, Stage stage, FreezeSkillData skillData, float x, float y) {
        // Radius sets both the size of the effect and the area the damage covers.
        final float radius = GameMath.evalSkillRange(skillData);
        final float power = GameMath.evalFreezeSkillPower(skillData);
        final float duration = GameMath.evalFreezeSkillDuration(skillData);

        toWorldPos(ctx, stage, tmpVec.set(x, y));
        // The anonymous Runnable below can only capture effectively final locals, and it runs
        // after tmpVec may have been reused by another cast.
        final float targetX = tmpVec.x;
        final float targetY = tmpVec.y;

        // Acceleration halves the delay before damage: 0.4 s normally, 0.2 s when enabled.
        float durationMultiplier = 1f;
        if (ctx.getSessionData().isAccelerationEnabled()) {
            durationMultiplier = 0.5f;
        }

        // Scale grows linearly with the damage diameter divided by a fixed constant. For radius 3
        // it is 6 / 5.136876 ≈ 1.17, which is then multiplied by WorldStageSystem.UPP.
        float particleDefScale = (radius * 2) / 5.136876f;

        // particles
        final PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        DrawableUtils.initParticles(ctx, entity, "skills/skill-freeze0");
        ParticleEffectComponent fxComp = ParticleEffectComponent.get(entity);
        fxComp.getEffect().setScale(WorldStageSystem.UPP * particleDefScale);
        // The inverse of the duration multiplier, so with acceleration the effect advances twice
        // as far per frame and keeps pace with the halved timings.
        fxComp.getActor().setDeltaMultiplier(1f / durationMultiplier);

        RenderLayerComponent.get(entity).setLayer(RenderLayers.TOP_EFFECTS);
        PositionComponent.get(entity).set(tmpVec.x, tmpVec.y);

        final EntityActionSystem entityActionSystem = engine.getSystem(EntityActionSystem.class);
        // The particle entity is removed one second after this is scheduled, whether or not
        // acceleration is on.
        entityActionSystem.addAction(entity, Actions.delay(1f, Actions.removeEntity(engine)));

        engine.addEntity(entity);

        EntityActionSystem entityActions = ctx.getSystem(EntityActionSystem.class);
        // Damage and sound wait 0.4 s (0.2 s accelerated) on the same particle entity, so they
        // fire after the effect has started playing.
        entityActions.addAction(entity, Actions.delay(0.4f * durationMultiplier, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Passes 0 where the fireball passes its damage, and adds the freeze power and
                // duration as the last two arguments.
                AreaDamageEvent.dispatch(ctx.getEvents(), targetX, targetY, radius, 0f, true, DamageType.COMMON, power, duration);

                ctx.getSounds().playShotCannonFreeze();
            }
        })));
    }

    private static void performFireball(final GameContext ctx, Stage stage, final FireballSkillData skillData, float x, float y) {
        final float radius = GameMath.evalSkillRange(skillData);
        final float damage = GameMath.evalFireballSkillDamage(skillData);

        SkillsPerformer.toWorldPos(ctx, stage, tmpVec.set(x, y));
        final float targetX = tmpVec.x;
        final float targetY = tmpVec.y;

        final PooledEngine engine = ctx.getEngine();

        // Dropping entity
        Entity entity = engine.createEntity();
        DrawableUtils.initRegion(ctx, entity, "skill-effects", "skill-fireball-missile");
        RenderLayerComponent.get(entity).setLayer(RenderLayers.TOP_EFFECTS);
        // The missile starts 6 units above the target, invisible and at scale 1.25. The moveBy of
        // -6 below brings it exactly onto targetX, targetY.
        PositionComponent.get(entity).set(tmpVec.x, tmpVec.y + 6f);
        ColorComponent.get(entity).setAlpha(0f);
        ScaleComponent.get(entity).setScale(1.25f);
        engine.addEntity(entity);

        final float durationMultiplier = ctx.getSessionData().isAccelerationEnabled() ? 0.5f : 1f;

        EntityActionSystem entityActions = ctx.getSystem(EntityActionSystem.class);
        AlphaAction alphaIn = ActionsDrawable.alpha(1f, 0.05f * durationMultiplier, Interpolation.pow2Out);
        float moveInTime = 0.15f * durationMultiplier;
        // The missile fades in over 0.05 s while falling and shrinking to 0.9 over 0.15 s (0.025 s
        // and 0.075 s accelerated). When the fall ends, the Runnable spawns the explosion and
        // deals damage, and the missile entity is removed last.
        entityActions.addAction(entity, Actions.sequence(
                Actions.parallel(
                        alphaIn,
                        ActionsSpatial.scaleTo(0.9f, 0.9f, moveInTime, Interpolation.pow2In),
                        ActionsSpatial.moveBy(0f, -6f, moveInTime, Interpolation.pow2In)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Same scaling as freeze, but with its own constant: radius 3 gives 6 /
                        // 4.2028985 ≈ 1.43.
                        float particleDefScale = (radius * 2) / 4.2028985f;

                        // particles
                        Entity entity = engine.createEntity();
                        DrawableUtils.initParticles(ctx, entity, "skills/skill-fireball0");
                        ParticleEffectComponent fxComp = ParticleEffectComponent.get(entity);
                        fxComp.getEffect().setScale(WorldStageSystem.UPP * particleDefScale);
                        fxComp.getActor().setDeltaMultiplier(1f / durationMultiplier);

                        RenderLayerComponent.get(entity).setLayer(RenderLayers.TOP_EFFECTS);
                        // Uses the captured target rather than tmpVec, because this runs after the
                        // fall, when tmpVec may hold another cast's point.
                        PositionComponent.get(entity).set(targetX, targetY);

                        engine.getSystem(EntityActionSystem.class).addAction(entity, Actions.delay(1f, Actions.removeEntity(engine)));

                        engine.addEntity(entity);

                        // Damage is dispatched in the same frame the explosion entity is added.
                        AreaDamageEvent.dispatch(ctx.getEvents(), targetX, targetY, radius, damage, true, DamageType.COMMON);

                        ctx.getSounds().playShotCannonFreeze();
                    }
                }),
                Actions.removeEntity(engine)));
    }

    /**
     * Mutates v in place, leaving it in the world group's local space. That is the space the
     * callers write into PositionComponent.
     */
    private static void toWorldPos(GameContext ctx, Stage stage, Vector2 v) {
        // Converting location to the game group coord system
        stage.stageToScreenCoordinates(v);
        WorldGroupSystem worldGroupSys = ctx.getSystem(WorldGroupSystem.class);
        worldGroupSys.getWorldGroup().screenToLocalCoordinates(v);
    }

}
