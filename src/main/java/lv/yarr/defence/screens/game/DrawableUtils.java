/*
 * Turns assets into scene2d actors sized in world units and attaches them to Ashley entities. Each
 * init method builds an actor from an LML template, texture, atlas region, animation, particle
 * effect or Spine skeleton, and brings it to world scale through UPP. It then records an
 * InfoComponent naming the source and passes the actor to initActor, which adds the standard
 * spatial, color and visibility components. Assets come from the AssetManager held by AssetsSystem
 * under fixed folder prefixes. The change methods swap the drawable of an existing entity's actor
 * and bring its SizeComponent back in line.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.graphics.ParticleEffectX;
import com.soldatix.common.scene2d.AnimatedImage;
import com.soldatix.common.scene2d.AnimationDrawable;
import com.soldatix.common.scene2d.ParticleEffectActor;
import com.soldatix.common.scene2d.WorldTransformWrapper;
import com.soldatix.common.spine.scene2d.SkeletonGroup;
import com.esotericsoftware.spine.SkeletonData;
import com.github.czyzby.lml.parser.LmlParser;

import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.GlobalSpatialComponent;
import lv.yarr.defence.screens.game.components.InfoComponent;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SkeletonComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.systems.AssetsSystem;
import lv.yarr.defence.screens.game.systems.LmlParserSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;

import static lv.yarr.defence.screens.game.EntityUtils.component;

public class DrawableUtils {
    private static final String TAG = DrawableUtils.class.getSimpleName();

    /**
     * Folder prefixes are joined with a name and an extension to form asset keys, e.g. initTexture
     * with "tower" looks up "textures/tower.png".
     */
    private static final String
            SKELETON_ROOT = "skeletons/",
            PARTICLES_ROOT = "particles/",
            LML_ROOT = "lml/game/",
            TEXTURE_ROOT = "textures/",
            ATLAS_ROOT = "atlases/";

    /**
     * Resolves a bare name against the LML folder, so "hud" reads the internal file
     * "lml/game/hud.lml".
     */
    public static <T extends Actor> T initLml(GameContext context, Entity entity, String file) {
        FileHandle fileHandle = Gdx.files.internal(LML_ROOT + file + ".lml");
        return initLml(context, entity, fileHandle);
    }

    /**
     * Parses with the parser held by LmlParserSystem.
     */
    public static <T extends Actor> T initLml(GameContext context, Entity entity, FileHandle fileHandle) {
        return initLml(context, entity, fileHandle, context.getSystem(LmlParserSystem.class).getParser());
    }

    public static <T extends Actor> T initLml(GameContext context, Entity entity, FileHandle fileHandle, LmlParser parser) {
        // Only the first root actor of the template is used; any further roots are ignored.
        Actor actor = parser.parseTemplate(fileHandle).first();
        // Packing first gives layout widgets their preferred size before the actor is wrapped.
        if (actor instanceof Layout) {
            ((Layout)actor).pack();
        }
        // The wrapper, built with UPP, becomes the entity's actor through initActor, while the
        // parsed actor itself is returned to the caller.
        WorldTransformWrapper actorWrapper = wrapWorldTransform(actor);

        // Assign infos
        EntityUtils.addIfNotExist(entity, component(context, InfoComponent.class).init("LML: " + fileHandle.path()));

        // Setup actor
        initActor(context, entity, actorWrapper);

        // Unchecked cast: the type the caller expects must match the template's root actor, or a
        // ClassCastException surfaces at the call site.
        return (T)actor;
    }

    /**
     * When the texture lookup gives null, this only logs an error and leaves the entity unchanged.
     */
    public static void initTexture(GameContext context, Entity entity, String file) {
        Texture texture = getAssets(context).get(TEXTURE_ROOT + file + ".png");
        if (texture == null) {
            Gdx.app.error(TAG, "Can't create texture for: " + file);
            return;
        }

        // Assign infos
        EntityUtils.addIfNotExist(entity, component(context, InfoComponent.class).init("Texture: " + file));

        initTexture(context, entity, texture);
    }

    public static void initTexture(GameContext context, Entity entity, Texture texture) {
        // The Image starts at the texture's pixel size; resizeToWorldUnits converts it before
        // initActor copies the size into SizeComponent.
        Image image = new Image(texture);
        resizeToWorldUnits(image);

        // Setup actor
        initActor(context, entity, image);
    }

    /**
     * The atlas:region info is added first, so the generic "Actor:" info from initActor is skipped
     * by addIfNotExist.
     */
    public static void initRegion(GameContext context, Entity entity, String atlas, String region) {
        AtlasRegion atlasRegion = getRegion(context, atlas, region);

        // Assign infos
        EntityUtils.addIfNotExist(entity, component(context, InfoComponent.class).init("Atlas region: " + atlas + ":" + region));

        initRegion(context, entity, atlasRegion);
    }

    /**
     * Expects an image sized in pixels; the size is converted in place, so passing an image
     * already in world units scales it twice.
     */
    public static void initImage(GameContext context, Entity entity, Image image) {
        resizeToWorldUnits(image);

        // Setup actor
        initActor(context, entity, image);
    }

    public static void initRegion(GameContext context, Entity entity, TextureRegion region) {
        Image image = new Image(region);

        // Setup actor
        initImage(context, entity, image);
    }

    /**
     * Requires the entity's actor to be an Image and a SizeComponent to be present; a missing
     * region leaves the entity untouched.
     */
    public static void changeRegion(GameContext context, Entity entity, String atlas, String region) {
        AtlasRegion atlasRegion = getRegion(context, atlas, region);
        if (atlasRegion == null) return;
        Image image = (Image)ActorComponent.get(entity).getActor();

        image.setDrawable(new TextureRegionDrawable(atlasRegion));
        // The size is reset to the region's pixel size before conversion, because
        // resizeToWorldUnits scales whatever size the image has now; e.g. a 64x32 region becomes
        // 64*UPP by 32*UPP.
        image.setSize(atlasRegion.getRegionWidth(), atlasRegion.getRegionHeight());
        resizeToWorldUnits(image);

        // Keeps SizeComponent in step with the actor, so systems that read the component see the
        // new size.
        SizeComponent.get(entity).set(image.getWidth(), image.getHeight());
    }

    /**
     * Only the drawable changes; the image keeps its current size, so a region with a different
     * pixel size is drawn at the existing world size.
     */
    public static void changeRegionWithoutSize(GameContext context, Image image, String atlas, String region) {
        AtlasRegion atlasRegion = getRegion(context, atlas, region);
        image.setDrawable(new TextureRegionDrawable(atlasRegion));
    }

    /**
     * Requires the entity's actor to be an AnimatedImage; scale multiplies the frame pixel size
     * before conversion, e.g. 32-pixel frames with scale 2 give 64*UPP world units.
     */
    public static void changeAnimation(GameContext context, Entity entity, String atlas, String region, float frameDuration, PlayMode playMode, float scale, boolean keepState) {
        Animation<TextureRegion> animation = getAnimation(context, atlas, region, frameDuration, playMode);
        AnimationDrawable animationDrawable = new AnimationDrawable(animation);

        AnimatedImage image = (AnimatedImage)ActorComponent.get(entity).getActor();

        // The elapsed time is read before changeDrawable so that, with keepState, it can be added
        // back and playback goes on from the same elapsed time in the new animation.
        float originalStateTime = image.getStateTime();
        image.changeDrawable(animationDrawable);
        if (keepState) image.addStateTime(originalStateTime);

        // Size comes from the drawable's minimum size rather than the image's current size, so
        // repeated changes do not compound the conversion.
        image.setSize(hudToWorld(animationDrawable.getMinWidth() * scale),
                hudToWorld(animationDrawable.getMinHeight() * scale));

        SizeComponent.get(entity).set(image.getWidth(), image.getHeight());
    }

    public static void initParticles(GameContext context, Entity entity, String name) {
        ParticleEffect particleEffect = getAssets(context).get(PARTICLES_ROOT + name + ".pe");
        if (particleEffect == null) {
            Gdx.app.error(TAG, "Can't find particle effect: " + name);
            return;
        }

        ParticleEffectX particleEffectX = new ParticleEffectX(particleEffect);
        // Scaling the effect by UPP lets its pixel-based emitters draw in world units.
        particleEffectX.setScale(WorldStageSystem.UPP);
        ParticleEffectActor particleEffectActor = new ParticleEffectActor(particleEffectX);
        // entity.add replaces any earlier ParticleEffectComponent on this entity.
        entity.add(component(context, ParticleEffectComponent.class).init(particleEffectActor));

        // Assign infos
        EntityUtils.addIfNotExist(entity, component(context, InfoComponent.class).init("Particle effect: " + name));

        initActor(context, entity, particleEffectActor);
    }

    public static void initSkeleton(GameContext context, Entity entity, String symbolicName) {
        SkeletonGroup skeletonGroup = initSkeletonGroup(context, symbolicName);
        // initSkeletonGroup has already logged the missing data, so this returns silently.
        if (skeletonGroup == null) return;

        // The skeleton is scaled rather than resized, and SkeletonComponent holds the same
        // skeleton instance that the group draws.
        skeletonGroup.setSkelScale(WorldStageSystem.UPP);
        entity.add(component(context, SkeletonComponent.class).init(skeletonGroup.getSkeleton()));

        // Assign infos
        EntityUtils.addIfNotExist(entity, component(context, InfoComponent.class).init("Skeleton: " + symbolicName));

        initActor(context, entity, skeletonGroup);
    }

    /**
     * Returns null when the key "skeletons/<name>.json" gives no data; callers must check for it.
     */
    public static SkeletonGroup initSkeletonGroup(GameContext context, String symbolicName) {
        SkeletonData skeletonData = getAssets(context).get(SKELETON_ROOT + symbolicName + ".json");
        if (skeletonData == null) {
            Gdx.app.error(TAG, "Can't find skeleton: " + symbolicName);
            return null;
        }

        return new SkeletonGroup(skeletonData);
    }

    /**
     * Every method that attaches an actor to an entity ends here; the generic "Actor:" info is
     * added only when no earlier, more specific InfoComponent exists.
     */
    public static void initActor(GameContext context, Entity entity, Actor actor) {
        // Assign infos
        EntityUtils.addIfNotExist(entity, component(context, InfoComponent.class).init("Actor: " + actor.getName()));

        // Setup base entity
        initBaseEntity(context, entity, actor);
    }

    /**
     * Adds each default only if the entity lacks that component class, so a caller can add e.g. a
     * PositionComponent beforehand and keep it. Size, scale, color and visibility are read from
     * the actor at this moment, so its size must already be in world units.
     */
    private static void initBaseEntity(GameContext context, Entity entity, Actor actor) {
        // Actor
        EntityUtils.addIfNotExist(entity, component(context, ActorComponent.class).init(actor));

        EntityUtils.addIfNotExist(entity, component(context, RenderLayerComponent.class).init());
        EntityUtils.addIfNotExist(entity, component(context, GlobalSpatialComponent.class).init());
        EntityUtils.addIfNotExist(entity, component(context, PositionComponent.class).init(0, 0));
        // Only the actor's X scale is carried over; its Y scale is not recorded.
        EntityUtils.addIfNotExist(entity, component(context, ScaleComponent.class).init(actor.getScaleX()));
        EntityUtils.addIfNotExist(entity, component(context, RotationComponent.class).init(0));
        EntityUtils.addIfNotExist(entity, component(context, SizeComponent.class).init(actor.getWidth(), actor.getHeight()));
        EntityUtils.addIfNotExist(entity, component(context, PositionOriginComponent.class).init());
        EntityUtils.addIfNotExist(entity, component(context, PivotOriginComponent.class).init());
        EntityUtils.addIfNotExist(entity, component(context, ColorComponent.class).init(actor.getColor()));
        EntityUtils.addIfNotExist(entity, component(context, VisibilityComponent.class).init(actor.isVisible()));
    }

    public static AssetManager getAssets(GameContext context) {
        return context.getSystem(AssetsSystem.class).getManager();
    }

    public static Skin getSkin(GameContext context) {
        return context.getSystem(LmlParserSystem.class).getSkin();
    }

    /**
     * Converts the actor's current size in place; e.g. with a UPP of 0.5, a 100x40 actor becomes
     * 50x20.
     */
    public static void resizeToWorldUnits(Actor actor) {
        actor.setSize(hudToWorld(actor.getWidth()), hudToWorld(actor.getHeight()));
    }

    public static WorldTransformWrapper wrapWorldTransform(Actor actor) {
        return new WorldTransformWrapper(actor, WorldStageSystem.UPP);
    }

    /**
     * Returns null when the atlas or the region is missing; otherwise returns an Image already in
     * world units that is not attached to any entity.
     */
    public static Image getWorldSizeImage(GameContext context, String atlas, String region) {
        AtlasRegion texture = getRegion(context, atlas, region);
        if (texture == null) return null;

        Image image = new Image(texture);
        resizeToWorldUnits(image);
        return image;
    }

    /**
     * Returns null only when the atlas is missing; the patch lookup itself is left to
     * TextureAtlas.createPatch.
     */
    public static NinePatch getPatch(GameContext context, String atlas, String patchId) {
        TextureAtlas atlasInst = getAtlas(context, atlas);
        if (atlasInst == null) return null;

        return atlasInst.createPatch(patchId);
    }

    public static void initAnimation(GameContext context, Entity entity, String atlas, String region, float frameDuration, PlayMode playMode, float scale) {
        Animation<TextureRegion> animation = getAnimation(context, atlas, region, frameDuration, playMode);
        AnimationDrawable animationDrawable = new AnimationDrawable(animation);
        AnimatedImage image = new AnimatedImage(animationDrawable);
        // The new image's initial size is scaled and then converted, so scale 0.5 on a 64-pixel
        // frame gives 32*UPP.
        image.setSize(hudToWorld(image.getWidth() * scale), hudToWorld(image.getHeight()  * scale));

        // Setup actor
        initActor(context, entity, image);
    }

    /**
     * A missing atlas and a missing region both give null with an error logged; getAtlas logs the
     * atlas case.
     */
    public static AtlasRegion getRegion(GameContext context, String atlasKey, String region) {
        TextureAtlas atlasInst = getAtlas(context, atlasKey);
        if (atlasInst == null) return null;

        AtlasRegion atlasRegion = atlasInst.findRegion(region);
        if (atlasRegion == null) {
            Gdx.app.error(TAG, "Can't find region \"" + region + "\" in atlas: " + atlasKey);
            return null;
        }

        return atlasRegion;
    }

    private static Animation<TextureRegion> getAnimation(GameContext context, String atlasKey, String regionKey, float frameDuration, PlayMode playMode) {
        TextureAtlas atlasInst = getAtlas(context, atlasKey);
        if (atlasInst == null) {
            Gdx.app.error(TAG, "Can't find atlas named: " + atlasKey);
            return null;
        }

        // findRegions collects all regions that share the name, ordered by their atlas index, and
        // they become the frames in that order.
        Array<AtlasRegion> regions = atlasInst.findRegions(regionKey);
        return new Animation<TextureRegion>(frameDuration, regions, playMode);
    }

    /**
     * Same lookup as initTexture, but without touching an entity; null is returned after logging.
     */
    public static Texture getTexture(GameContext context, String name) {
        Texture texture = getAssets(context).get(TEXTURE_ROOT + name + ".png");
        if (texture == null) {
            Gdx.app.error(TAG, "Can't create texture for: " + name);
            texture = null;
        }

        return texture;
    }

    /**
     * Atlas keys resolve as "atlases/<name>.atlas" in the AssetManager.
     */
    private static TextureAtlas getAtlas(GameContext context, String symbolicName) {
        TextureAtlas atlas = getAssets(context).get(ATLAS_ROOT + symbolicName + ".atlas");
        if (atlas == null) {
            Gdx.app.error(TAG, "Can't find atlas: " + symbolicName);
            atlas = null;
        }

        return atlas;
    }

    /**
     * Every actor size here is converted to world units by this method; worldToHud multiplies by
     * PPU for the other direction.
     */
    public static float hudToWorld(float hudSize) {
        return hudSize * WorldStageSystem.UPP;
    }

    public static float worldToHud(float worldSize) {
        return worldSize * WorldStageSystem.PPU;
    }

}
