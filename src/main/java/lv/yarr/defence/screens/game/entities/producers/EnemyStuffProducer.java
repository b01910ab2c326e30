/*
 * Creates the visual entities that go with enemies: an HP bar and a freeze overlay that follow a
 * linked enemy, and one-shot death effects. The HP bar and the overlay bind their position to the
 * enemy through SpatialBindComponent and pass through EntityUtils.bindDeletion with it. Both are
 * returned for the caller to add. The three death effects add their own entities: a colourised
 * particle burst that is removed on completion, plus a random number of blots that pop in, shrink
 * and remove themselves through EntityActionSystem actions. The small, big and huge variants
 * differ in particle effect name, blot count, scatter radius and blot delay.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.graphics.ParticleEffectX;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.ColorizationUtil;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.EnemyVisualType;
import lv.yarr.defence.screens.game.entities.actors.GameProgressBar;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class EnemyStuffProducer {
    public static Entity createHpBar(GameContext context, Entity linkedEnemy, float offsetX, float offsetY, float width) {
        Engine engine = context.getEngine();
        Entity entity = engine.createEntity();
        
        GameProgressBar progressBar = new GameProgressBar(context, "bar-enemy-hp-back", "bar-enemy-hp", width);
        DrawableUtils.initActor(context, entity, progressBar);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.ENEMIES_HP);
        PositionOriginComponent.get(entity).setOrigin(Align.bottomLeft);

        // With a bottom-left origin, subtracting half the width centres the bar on offsetX; e.g.
        // width 10 and offsetX 0 give x = -5, so the bar spans -5 to 5.
        PositionComponent.get(entity).set(offsetX - width / 2f, offsetY);
        entity.add(EntityUtils.component(context, SpatialBindComponent.class).init(linkedEnemy).setBindPosition(true));
        EntityUtils.bindDeletion(context, entity, linkedEnemy);
        
        return entity;
    }

    public static Entity createFreezeEffect(GameContext context, Entity linkedEnemy) {
        Entity entity = context.getEngine().createEntity();
        
        DrawableUtils.initParticles(context, entity, "enemy-over-frozen0");

        RenderLayerComponent renderLayerComponent = RenderLayerComponent.get(entity);
        // The linked enemy must already have a RenderLayerComponent and an EnemyComponent, because
        // getComponent returns null when one is absent. The overlay takes the layer one above the
        // enemy's.
        int linkedZIndex = linkedEnemy.getComponent(RenderLayerComponent.class).getLayer();
        renderLayerComponent.init(linkedZIndex + 1);

        ParticleEffectX effect = ParticleEffectComponent.get(entity).getEffect();
        EnemyComponent enemyComponent = EnemyComponent.get(linkedEnemy);
        float scaleFactor = resolveFreezeEffectScaleFactor(enemyComponent.getVisualType());
        // Multiplies the effect's existing scale; e.g. a FAST enemy's factor of 0.35 turns scale 1
        // into 0.35.
        effect.setScale(effect.getScale() * scaleFactor);

        entity.add(EntityUtils.component(context, SpatialBindComponent.class).init(linkedEnemy).setBindPosition(true));
        EntityUtils.bindDeletion(context, entity, linkedEnemy);
        return entity;
    }

    /**
     * Spawns a particle burst at pos plus 0 to 5 blots, both bounds inclusive for
     * MathUtils.random(int, int). It adds every entity to the engine itself and returns nothing.
     */
    public static void createDeathEffectSmall(GameContext context, Vector2 pos, ColorizationUtil.ColorProfile colorProfile) {
        Engine engine = context.getEngine();
        EntityActionSystem actionSystem = context.getSystem(EntityActionSystem.class);

        Entity particle = engine.createEntity();
        DrawableUtils.initParticles(context, particle, "enemy-death-small0");
        ParticleEffectComponent.get(particle)
                .setStartImmediately(true)
                .setRemoveOnCompletion(true);
        PositionComponent.get(particle).set(pos);
        RenderLayerComponent.get(particle).setLayer(RenderLayers.TOP_EFFECTS);
        ParticleEffectComponent.get(particle).setRemoveOnCompletion(true);
        // Recolours the burst with the same profile whose key also selects the blot textures
        // below.
        ColorizationUtil.colorizeDeathEffect(context, ParticleEffectComponent.get(particle).getEffect(), colorProfile);

        engine.addEntity(particle);

        // One vector is reused for every blot's position computation.
        Vector2 temp = new Vector2();
        // A count of zero means only the particle burst appears.
        int particlesCount = MathUtils.random(0, 5);
        for (int i = 0; i < particlesCount; i++) {
            Entity blot = engine.createEntity();
            // Picks one of six blot textures, numbered 0 to 5, for the colour profile's key.
            DrawableUtils.initRegion(context, blot, "game", "enemy-blot"+MathUtils.random(0, 5)+"-" + colorProfile.key);
            // A random length along x, rotated by a random angle and added to pos, lands within
            // about 5.98 units of pos. Because the length is drawn uniformly, blots gather nearer
            // the centre than an even spread over the disc would.
            PositionComponent.get(blot)
                    .set(temp
                            .set(MathUtils.random(0f, 5.9774556f), 0)
                            .rotate(MathUtils.random(0f, 360f))
                            .add(pos));
            PivotOriginComponent.get(blot).setOrigin(0.5f, 0.3f);
            // Each blot gets a random tilt between -15 and 15 degrees about its pivot at (0.5,
            // 0.3).
            RotationComponent.get(blot).setRotation(MathUtils.random(-15f, 15f));
            RenderLayerComponent.get(blot).setLayer(0);
            // The jump to double size happens while the blot is hidden, so it first appears large.
            // It then shrinks elastically to normal size over 0.8 to 1.2 s, waits up to 0.5 s,
            // shrinks to nothing in 0.35 s and removes itself. For example, 1.0 + 0.2 + 0.35 gives
            // a life of 1.55 s.
            actionSystem.addAction(blot, Actions.sequence(
                    ActionsDrawable.visible(false),
                    ActionsSpatial.scaleTo(2, 2),
                    ActionsDrawable.visible(true),
                    ActionsSpatial.scaleTo(1, 1, MathUtils.random(0.8f, 1.2f), Interpolation.elasticOut),
                    Actions.delay(MathUtils.random(0.5f)),
                    ActionsSpatial.scaleTo(0, 0, 0.35f, Interpolation.pow3Out),
                    Actions.removeEntity(engine)));
            engine.addEntity(blot);
        }
    }

    /**
     * Same as the small effect, with the big particle effect and 5 to 12 blots.
     */
    public static void createDeathEffectBig(GameContext context, Vector2 pos, ColorizationUtil.ColorProfile colorProfile) {
        Engine engine = context.getEngine();
        EntityActionSystem actionSystem = context.getSystem(EntityActionSystem.class);

        Entity particle = engine.createEntity();
        DrawableUtils.initParticles(context, particle, "enemy-death-big0");
        ParticleEffectComponent.get(particle)
                .setStartImmediately(true)
                .setRemoveOnCompletion(true);
        PositionComponent.get(particle).set(pos);
        RenderLayerComponent.get(particle).setLayer(RenderLayers.TOP_EFFECTS);
        ParticleEffectComponent.get(particle).setRemoveOnCompletion(true);
        ColorizationUtil.colorizeDeathEffect(context, ParticleEffectComponent.get(particle).getEffect(), colorProfile);

        engine.addEntity(particle);

        Vector2 temp = new Vector2();
        int particlesCount = MathUtils.random(5, 12);
        for (int i = 0; i < particlesCount; i++) {
            Entity blot = engine.createEntity();
            DrawableUtils.initRegion(context, blot, "game", "enemy-blot"+MathUtils.random(0, 5)+"-" + colorProfile.key);
            PositionComponent.get(blot)
                    .set(temp
                            .set(MathUtils.random(0f, 5.9774556f), 0)
                            .rotate(MathUtils.random(0f, 360f))
                            .add(pos));
            PivotOriginComponent.get(blot).setOrigin(0.5f, 0.3f);
            RotationComponent.get(blot).setRotation(MathUtils.random(-15f, 15f));
            RenderLayerComponent.get(blot).setLayer(0);
            actionSystem.addAction(blot, Actions.sequence(
                    ActionsDrawable.visible(false),
                    ActionsSpatial.scaleTo(2, 2),
                    ActionsDrawable.visible(true),
                    ActionsSpatial.scaleTo(1, 1, MathUtils.random(0.8f, 1.2f), Interpolation.elasticOut),
                    Actions.delay(MathUtils.random(0.5f)),
                    ActionsSpatial.scaleTo(0, 0, 0.35f, Interpolation.pow3Out),
                    Actions.removeEntity(engine)));
            engine.addEntity(blot);
        }
    }

    /**
     * Same pattern with the huge particle effect and 15 to 25 blots. The blots are scattered in a
     * ring between about 0.37 and 11.95 units from pos, and each waits up to 3.5 s before
     * shrinking away.
     */
    public static void createDeathEffectHuge(GameContext context, Vector2 pos, ColorizationUtil.ColorProfile colorProfile) {
        Engine engine = context.getEngine();
        EntityActionSystem actionSystem = context.getSystem(EntityActionSystem.class);

        Entity particle = engine.createEntity();
        DrawableUtils.initParticles(context, particle, "enemy-death-huge0");
        ParticleEffectComponent.get(particle)
                .setStartImmediately(true)
                .setRemoveOnCompletion(true);
        PositionComponent.get(particle).set(pos);
        RenderLayerComponent.get(particle).setLayer(RenderLayers.TOP_EFFECTS);
        ParticleEffectComponent.get(particle).setRemoveOnCompletion(true);
        ColorizationUtil.colorizeDeathEffect(context, ParticleEffectComponent.get(particle).getEffect(), colorProfile);

        engine.addEntity(particle);

        Vector2 temp = new Vector2();
        int particlesCount = MathUtils.random(15, 25);
        for (int i = 0; i < particlesCount; i++) {
            Entity blot = engine.createEntity();
            DrawableUtils.initRegion(context, blot, "game", "enemy-blot"+MathUtils.random(0, 5)+"-" + colorProfile.key);
            PositionComponent.get(blot)
                    .set(temp
                            .set(MathUtils.random(0.37359098f, 11.954911f), 0)
                            .rotate(MathUtils.random(0f, 360f))
                            .add(pos));
            PivotOriginComponent.get(blot).setOrigin(0.5f, 0.3f);
            RotationComponent.get(blot).setRotation(MathUtils.random(-15f, 15f));
            RenderLayerComponent.get(blot).setLayer(0);
            actionSystem.addAction(blot, Actions.sequence(
                    ActionsDrawable.visible(false),
                    ActionsSpatial.scaleTo(2, 2),
                    ActionsDrawable.visible(true),
                    ActionsSpatial.scaleTo(1, 1, MathUtils.random(0.8f, 1.2f), Interpolation.elasticOut),
                    Actions.delay(MathUtils.random(3.5f)),
                    ActionsSpatial.scaleTo(0, 0, 0.35f, Interpolation.pow3Out),
                    Actions.removeEntity(engine)));
            engine.addEntity(blot);
        }
    }

    /**
     * Scale factor for the freeze overlay per visual type, from 0.35 for FAST types to 0.9 for
     * bosses. An unlisted type throws IllegalStateException.
     */
    private static float resolveFreezeEffectScaleFactor(EnemyVisualType type) {
        switch (type) {
            case MEAT0: case MEAT1: case MEAT2: case MEAT3: case MEAT4: case MEAT5: case MEAT6: case MEAT7: case MEAT8: case CANNON0:
            case CANNON1: case CANNON2: case HARVEST0: case HARVEST1: case HARVEST2:
                return 0.55f;
            case FAST0: case FAST1: case FAST2: case FAST3: case FAST4:
                return 0.35f;
            case HEAVY0:
                return 0.65f;
            case FLYING0:
                return 0.6f;
            case BOSS_MEDIUM0: case BOSS_MEDIUM1: case BOSS_MEDIUM2: case BOSS_BIG0: case BOSS_BIG1: case BOSS_BIG2:
                return 0.9f;
            default:
                throw new IllegalStateException("Unknown visual type: " + type);
        }
    }
}
