/*
 * Shows a loading screen while the game's assets are queued and streamed in. The constructor
 * builds a stage with a background image and a nine-patch progress bar, then queues texture
 * atlases, particle effects, Spine skeletons, a texture, sounds and music into an asset manager.
 * Each render advances loading by one step and copies the manager's progress onto the bar. When
 * loading completes, the screen passes the manager to the completion listener once, and later
 * renders return at once. The screen owns its batch, its stage and three textures, and frees them
 * in dispose. The loaded assets travel with the manager to the listener.
 */
package lv.yarr.defence.screens.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.soldatix.common.LazyAssetManager;
import com.soldatix.common.screenmanager.ScreenAdapter;
import com.soldatix.common.spine.SkeletonDataLoader;
import com.esotericsoftware.spine.SkeletonData;

import main.java.com.badlogic.gdx.utils.viewport.CustomExtendViewport;

public class SplashScreen extends ScreenAdapter {
    private final AssetManager assets;
    private final PolygonSpriteBatch batch;
    private final Stage stage;
    private final Texture backgroundTexture;

    private final Texture pBarBack, pBarProgress;
    private final NinePatchProgressBar progressBar;
    private final CompletionListener completionListener;

    private boolean loaded;
    Vector2 size = new Vector2();

    /**
     * lazy selects a LazyAssetManager instead of a plain AssetManager; both resolve paths as
     * internal files.
     */
    public SplashScreen(boolean lazy, CompletionListener completionListener) {
        this.completionListener = completionListener;

        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        if (lazy) {
            assets = new LazyAssetManager(resolver);
        } else {
            assets = new AssetManager(resolver);
        }

        // The skeleton loader has to be registered before configureAssets queues the .json files
        // as SkeletonData, because otherwise the manager has no loader for that type.
        assets.setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));

        batch = new PolygonSpriteBatch();
        // The stage works in a virtual 1242x2208 space, and the sizes and paddings of the progress
        // bar below are given in those units.
        stage = new Stage(new CustomExtendViewport(1242, 2208), batch);

        // Preparing background
        backgroundTexture = new Texture(Gdx.files.internal("textures/splash-screen.png"));
        Image backgroundImage = new Image(backgroundTexture);
        backgroundImage.setFillParent(true);
        // Scaling.fill keeps the image's aspect ratio while covering the whole stage, and
        // Align.top keeps the top edge in view, so any overflow is cut off at the bottom.
        backgroundImage.setScaling(Scaling.fill);
        backgroundImage.setAlign(Align.top);
        stage.addActor(backgroundImage);

        // These textures are created directly rather than through the manager, so they can be
        // drawn on the first frame before anything has loaded; this screen disposes them itself.
        pBarBack = new Texture("textures/loader-back.png");
        pBarProgress = new Texture("textures/loader-progress.png");
        // NinePatch arguments are left, right, top and bottom edges. Only the horizontal edges (27
        // and 11 pixels) stay fixed, so the bar stretches in width only.
        NinePatch pBarBackPatch = new NinePatch(pBarBack, 27, 27, 0, 0);
        NinePatch pBarProgressPatch = new NinePatch(pBarProgress, 11, 11, 0, 0);

        // Worked size: the back is 931.5 wide, and the offset of 14 on each side shrinks the
        // progress track to 931.5 - 28 = 903.5, raised 22 units inside the back.
        progressBar = new NinePatchProgressBar(pBarBackPatch, pBarProgressPatch, 931.5f);
        progressBar.setProgressBarOffset(14f, 22f);
        progressBar.setProgress(0f);
        Container container = new Container(progressBar);
        // The container fills the stage and pins the bar to the bottom centre, 353.28 virtual
        // units above the bottom edge.
        container.align(Align.bottom).padBottom(353.28f).setFillParent(true);
        stage.addActor(container);

        configureAssets();
    }

    private void configureAssets() {
        assets.load("atlases/game.atlas", TextureAtlas.class);
        assets.load("atlases/game-hud.atlas", TextureAtlas.class);
        assets.load("atlases/skill-effects.atlas", TextureAtlas.class);
        assets.load("atlases/screen-map.atlas", TextureAtlas.class);
        assets.load("atlases/popup-shop.atlas", TextureAtlas.class);
        assets.load("atlases/game-enemy.atlas", TextureAtlas.class);

        // Particle effects take their images from the game atlas queued above, so the file named
        // in atlasFile must match that atlas path exactly.
        ParticleEffectLoader.ParticleEffectParameter gameParticleParam = new ParticleEffectLoader.ParticleEffectParameter();
        gameParticleParam.atlasFile = "atlases/game.atlas";
        assets.load("particles/enemy-death-small0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/enemy-death-big0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/enemy-death-huge0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/enemy-over-frozen0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-bullet-universal-hit.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-bullet0-tail.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-bullet0-hit.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-bullet1-tail.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-bullet1-hit.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/cannon-normal-shot0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/cannon-freeze-shot0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/coin-splash0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/rocket-jet0.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-impact-rocket.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/proj-impact-freeze.pe", ParticleEffect.class, gameParticleParam);
        assets.load("particles/building-explosion0.pe", ParticleEffect.class, gameParticleParam);

        ParticleEffectLoader.ParticleEffectParameter gameHudParticlesParam = new ParticleEffectLoader.ParticleEffectParameter();
        gameHudParticlesParam.atlasFile = "atlases/skill-effects.atlas";
        assets.load("particles/skills/skill-fireball0.pe", ParticleEffect.class, gameHudParticlesParam);
        assets.load("particles/skills/skill-freeze0.pe", ParticleEffect.class, gameHudParticlesParam);


        // Params name the atlas that supplies each skeleton's attachments: the enemies use the
        // game atlas, and the tutorial hand and arrow use the HUD atlas.
        SkeletonDataLoader.Params gameParams = new SkeletonDataLoader.Params("atlases/game.atlas");
        SkeletonDataLoader.Params gameHudParams = new SkeletonDataLoader.Params("atlases/game-hud.atlas");
        assets.load("skeletons/enemy-meat.json", SkeletonData.class, gameParams);
        assets.load("skeletons/enemy-fast.json", SkeletonData.class, gameParams);
        assets.load("skeletons/enemy-harvester.json", SkeletonData.class, gameParams);
        assets.load("skeletons/enemy-cannon.json", SkeletonData.class, gameParams);
        assets.load("skeletons/enemy-boss-m.json", SkeletonData.class, gameParams);
        assets.load("skeletons/enemy-boss-b.json", SkeletonData.class, gameParams);
        assets.load("skeletons/tut-hand.json", SkeletonData.class, gameHudParams);
        assets.load("skeletons/tut-arrow.json", SkeletonData.class, gameHudParams);

        assets.load("textures/cannon-range.png", Texture.class);

        assets.load("sounds/building_snap_in_place.mp3", Sound.class);
        assets.load("sounds/click.mp3", Sound.class);
        assets.load("sounds/coin_reach_counter.mp3", Sound.class);
        assets.load("sounds/coins_collect_press.mp3", Sound.class);
        assets.load("sounds/complete_popup.mp3", Sound.class);
        assets.load("sounds/counter_on_level_complete.mp3", Sound.class);
        assets.load("sounds/expl_enemy.mp3", Sound.class);
        assets.load("sounds/press_remove_building.mp3", Sound.class);
        assets.load("sounds/shot_cannon.mp3", Sound.class);
        assets.load("sounds/shot_cannon_freeze.mp3", Sound.class);
        assets.load("sounds/take_building.mp3", Sound.class);
        assets.load("sounds/technology_unlocked_popup.mp3", Sound.class);
        assets.load("sounds/idle_theme.mp3", Music.class);
    }

    @Override
    public void render(float delta) {
        // Once loading has finished, the screen stops drawing and updating, so onLoadFinished
        // cannot fire a second time.
        if (loaded) return;

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        // update() loads one more slice and returns true once every queued asset is ready. Until
        // then, getProgress() is a fraction from 0 to 1; for example, 0.5 gives a 451.75-wide
        // track.
        if (assets.update()) {
            loaded = true;
            progressBar.setProgress(1f);
            completionListener.onLoadFinished(assets);
        } else {
            progressBar.setProgress(assets.getProgress());
        }
    }

    @Override
    public void resize(int width, int height) {
        size.set(width, height);
        // Passing true recentres the camera on the new viewport, and drawing at once avoids
        // showing a stale frame after the resize.
        stage.getViewport().update(width, height, true);
        stage.draw();
    }

    @Override
    public void dispose() {
        // Only objects this screen created are freed here; the manager and its loaded assets are
        // left to the listener.
        batch.dispose();
        stage.dispose();
        backgroundTexture.dispose();
        pBarBack.dispose();
        pBarProgress.dispose();
    }

    public interface CompletionListener {
        void onLoadFinished(AssetManager assetManager);
    }

    /**
     * Stacks a back image and a progress image. w holds the usable track width, and minW is the
     * sum of the progress patch's fixed left and right edges (11 + 11 = 22 for the patch built
     * above); below minW the patch cannot be drawn narrower.
     */
    public class NinePatchProgressBar extends Group {
        private Image backImg;
        private Image progressImg;

        private float w, minW;

        public NinePatchProgressBar(NinePatch back, NinePatch progress, float progressWidth) {
            backImg = new Image(new NinePatchDrawable(back));
            backImg.setWidth(progressWidth);

            NinePatchDrawable progressDrawable = new NinePatchDrawable(progress);
            progressImg = new Image(progressDrawable);
            progressImg.setWidth(progressWidth);

            addActor(backImg);
            addActor(progressImg);

            // w starts as the full back width and is narrowed later by setProgressBarOffset.
            w = backImg.getWidth();
            minW = progressDrawable.getPatch().getLeftWidth() + progressDrawable.getPatch().getRightWidth();

            setProgress(0f);
            setSize(w, backImg.getHeight());
        }

        /**
         * Each call subtracts 2x from w again, so the track keeps narrowing if this is called more
         * than once; it also has to come before setProgress for the widths to agree.
         */
        public void setProgressBarOffset(float x, float y) {
            progressImg.setPosition(x, y);

            w -= x * 2;
            progressImg.setWidth(w);
        }

        /**
         * Takes a fraction from 0 to 1. Example with w = 903.5: a progress of 0.01 gives nw =
         * 9.035, which is below 22, so the image is set to 22 wide and scaled by 9.035 / 22, about
         * 0.41. This keeps the fixed caps intact, and a progress of 0 gives scale 0, which hides
         * the bar.
         */
        public void setProgress(float progress) {
            float nw = progress * w;
            if (nw < minW) {
                progressImg.setWidth(minW);
                progressImg.setScaleX(nw / (minW));
            } else {
                progressImg.setWidth(nw);
                progressImg.setScaleX(1f);
            }
        }
    }
}
