/*
 * Builds and owns a Skin the UI draws from. The constructor fills it in a fixed order. First come
 * regions from four atlases already loaded in the given AssetManager, then six FreeType fonts
 * generated from one TTF, then the JSON style definitions. Those definitions can refer to the
 * regions and fonts by name only because they were added first. It then enables color markup on
 * every font and registers standalone textures as drawables. dispose releases the skin and each
 * texture this class created itself.
 */
package lv.yarr.defence.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class UiSkinManager implements Disposable {

    private final Skin skin;
    private final Array<Texture> managedTextures = new Array<>();

    public UiSkinManager(AssetManager assets) {
        // One generator serves all six fonts and is disposed once they are generated; the
        // BitmapFonts it returned stay usable after that.
        final FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("ttf-fonts/dosis_bold.ttf"));
        final FreeTypeFontGenerator.FreeTypeFontParameter boldLarge;
        final FreeTypeFontGenerator.FreeTypeFontParameter boldMedium;
        final FreeTypeFontGenerator.FreeTypeFontParameter boldSmall;
        final FreeTypeFontGenerator.FreeTypeFontParameter boldXsmall;
        final FreeTypeFontGenerator.FreeTypeFontParameter numBoldHuge;
        final FreeTypeFontGenerator.FreeTypeFontParameter boldSmallShadow;

        {
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Sizes are in pixels, and a negative spaceY tightens line spacing, so bold-large
            // lines sit 40 pixels closer than the font's default.
            param.size = 88;
            param.renderCount = 1;
            param.gamma = 1f;
            param.hinting = FreeTypeFontGenerator.Hinting.Full;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;
            param.spaceY = -40;
            boldLarge = param;
        }
        {
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            param.size = 65;
            param.renderCount = 1;
            param.gamma = 1f;
            param.hinting = FreeTypeFontGenerator.Hinting.Full;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;
            param.spaceY = -12;
            boldMedium = param;
        }
        {
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            param.size = 58;
            param.renderCount = 1;
            param.gamma = 1f;
            param.hinting = FreeTypeFontGenerator.Hinting.Full;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;
            param.spaceY = -12;
            boldSmall = param;
        }
        {
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            param.size = 40;
            param.renderCount = 1;
            param.gamma = 1f;
            param.hinting = FreeTypeFontGenerator.Hinting.Full;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;
            param.spaceY = -6;
            boldXsmall = param;
        }
        {
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Glyphs are generated only for these characters, which cover digits, separators and
            // the suffix letters FormattingUtils appends. Any other character has no glyph in
            // num-bold-huge.
            param.characters = "01234567890.,kmbtqQsSond";
            param.size = 120;
            param.renderCount = 1;
            param.gamma = 1f;
            param.hinting = FreeTypeFontGenerator.Hinting.Full;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;
            param.spaceY = 0;
            numBoldHuge = param;
        }
        {
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            param.size = 58;
            param.renderCount = 1;
            param.gamma = 1f;
            param.hinting = FreeTypeFontGenerator.Hinting.Full;
            param.minFilter = Texture.TextureFilter.Linear;
            param.magFilter = Texture.TextureFilter.Linear;
            param.spaceY = -12;
            // The only parameter set with a shadow, drawn 6 pixels below the glyph in black at 20%
            // alpha. Otherwise it matches boldSmall.
            param.shadowOffsetY = 6;
            param.shadowColor = new Color(0,0,0,0.2f);
            boldSmallShadow = param;
        }

        skin = new Skin();

        // Load regions
        {
            // AssetManager.get throws if an atlas has not finished loading, so all four must be
            // loaded before construction. The atlases stay owned by the AssetManager and are not
            // disposed here.
            skin.addRegions(assets.get("atlases/game.atlas", TextureAtlas.class));
            skin.addRegions(assets.get("atlases/game-hud.atlas", TextureAtlas.class));
            skin.addRegions(assets.get("atlases/screen-map.atlas", TextureAtlas.class));
            skin.addRegions(assets.get("atlases/popup-shop.atlas", TextureAtlas.class));
        }

        // Generate fonts
        {
            // Fonts go into the skin before skin.load so that styles in main.json can name them,
            // for example bold-large.
            addFont("bold-large", fontGenerator.generateFont(boldLarge));
            addFont("bold-medium", fontGenerator.generateFont(boldMedium));
            addFont("bold-small", fontGenerator.generateFont(boldSmall));
            addFont("bold-small-shadow", fontGenerator.generateFont(boldSmallShadow));
            addFont("bold-xsmall", fontGenerator.generateFont(boldXsmall));
            addFont("num-bold-huge", fontGenerator.generateFont(numBoldHuge));
            fontGenerator.dispose();
        }

        // Load definitions
        skin.load(Gdx.files.internal("skins/main.json"));

        // Enable markup for bitmap fonts
        for (BitmapFont font : skin.getAll(BitmapFont.class).values()) {
            // Runs after skin.load so it also reaches fonts defined in main.json, since addFont
            // covered only the generated ones. With markup on, bracketed color tags in label text
            // are parsed instead of drawn.
            font.getData().markupEnabled = true;
        }

        // Load textures that are not handled by the asset manager
        {
            // These textures are created directly rather than through the AssetManager, so this
            // class must dispose them. Each add helper records its texture in managedTextures.
            addTexture("popup-away-back", new Texture(Gdx.files.internal("textures/popup-away-back.png")));
            addTexture("popup-away-character", new Texture(Gdx.files.internal("textures/popup-away-character.png")));

            addTexture("popup-technology-back", new Texture(Gdx.files.internal("textures/popup-technology-back.png")));
            addTexture("popup-shop-back", new Texture(Gdx.files.internal("textures/popup-shop-back.png")));
            addTexture("popup-map-boost-back", new Texture(Gdx.files.internal("textures/popup-map-boost-back.png")));
            // The only tiled entry: the map popup background repeats its texture instead of
            // stretching it.
            addRepeatedTexture("popup-map-back", new Texture(Gdx.files.internal("textures/popup-map-back.png")));
            addTexture("popup-technology-top-back", new Texture(Gdx.files.internal("textures/popup-technology-top-back.png")));
            addTexture("popup-technology-character", new Texture(Gdx.files.internal("textures/popup-technology-character.png")));

            addTexture("popup-defeat-back", new Texture(Gdx.files.internal("textures/popup-defeat-back.png")));
            addTexture("popup-defeat-character", new Texture(Gdx.files.internal("textures/popup-defeat-character.png")));

            addTexture("popup-victory-back", new Texture(Gdx.files.internal("textures/popup-victory-back.png")));
            addTexture("popup-victory-character", new Texture(Gdx.files.internal("textures/popup-victory-character.png")));

            addTexture("popup-settings-character", new Texture(Gdx.files.internal("textures/popup-settings-character.png")));
            addTexture("popup-life-character", new Texture(Gdx.files.internal("textures/popup-life-character.png")));

            addTexture("popup-starterpack-back", new Texture(Gdx.files.internal("textures/popup-starterpack-back.png")));
            addTexture("shop-starterpack-back", new Texture(Gdx.files.internal("textures/shop-starterpack-back.png")));

            addTexture("glow", new Texture(Gdx.files.internal("textures/glow.png")));

            addTexture("art_starter", new Texture(Gdx.files.internal("textures/art_starter.png")));

            addTexture("laser_large", new Texture(Gdx.files.internal("textures/laser_large.png")));
        }
    }

    /**
     * Registers the font as a BitmapFont resource, which Skin.dispose later disposes along with
     * its other Disposable resources.
     */
    private void addFont(String name, BitmapFont font) {
        font.getData().markupEnabled = true;
        skin.add(name, font, BitmapFont.class);
    }

    /**
     * Wraps the texture in a TiledDrawable so it repeats across the drawn area, and records it for
     * disposal.
     */
    private void addRepeatedTexture(String name, Texture texture) {
        skin.add(name, new TiledDrawable(new TextureRegion(texture)), Drawable.class);
        managedTextures.add(texture);
    }

    /**
     * Linear min and mag filters smooth the texture when the drawable is scaled. It is registered
     * as a Drawable under name, so lookups must request that type.
     */
    private void addTexture(String name, Texture texture) {
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        skin.add(name, new TextureRegionDrawable(new TextureRegion(texture)), Drawable.class);
        managedTextures.add(texture);
    }

    @Override
    public void dispose() {
        skin.dispose();
        for (Texture texture : managedTextures) {
            texture.dispose();
        }
    }

    /**
     * Returns the live skin, which stops being usable once dispose has run.
     */
    public Skin getSkin() {
        return skin;
    }

    /**
     * Adds every region of atlas as a TextureRegion named prefix plus the region name, so prefix
     * "hud/" and region "btn" give "hud/btn". A null or empty prefix keeps the original name. A
     * TextureRegion already registered under the same name is replaced.
     */
    private void mergeAtlasRegions(TextureAtlas atlas, String prefix) {
        Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
        for (int i = 0; i < regions.size; i++) {
            TextureAtlas.AtlasRegion region = regions.get(i);
            String regionName = region.name;
            if (prefix != null && prefix.length() > 0) {
                regionName = prefix + regionName;
            }
            skin.add(regionName, region, TextureRegion.class);
        }
    }
}
