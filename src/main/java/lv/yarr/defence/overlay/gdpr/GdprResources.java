/*
 * Loads the overlay's skin once: it generates four fonts from three TrueType files, registers them
 * with a skin built on the texture atlas, then loads the skin's JSON styles. It also resolves
 * asset paths under one internal folder, which the overlay uses for its LML templates and i18n
 * bundle. Disposing it frees the skin.
 */
package lv.yarr.defence.overlay.gdpr;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.github.czyzby.kiwi.util.gdx.collection.disposable.DisposableArray;

public class GdprResources implements FileHandleResolver, Disposable {

    public static final String ASSETS_ROOT = "overlays/gdpr/";

    /**
     * Only the skin is added; libGDX's Skin.dispose also disposes its atlas and the fonts
     * registered in it.
     */
    private final DisposableArray disposables = new DisposableArray<>(true, 32);

    final Skin skin;

    public GdprResources() {
        FreeTypeFontGenerator bookFontGenerator = new FreeTypeFontGenerator(resolve("dosis-book.ttf"));
        FreeTypeFontGenerator semiboldFontGenerator = new FreeTypeFontGenerator(resolve("dosis-semibold.ttf"));
        FreeTypeFontGenerator boldFontGenerator = new FreeTypeFontGenerator(resolve("dosis-bold.ttf"));

        FreeTypeFontGenerator.FreeTypeFontParameter fontParamLarge = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The large and medium parameters differ only in pixel size, 68 versus 52.
        fontParamLarge.size = 68;
        fontParamLarge.renderCount = 1;
        fontParamLarge.gamma = 1f;
        fontParamLarge.hinting = FreeTypeFontGenerator.Hinting.Full;
        fontParamLarge.minFilter = Texture.TextureFilter.Linear;
        fontParamLarge.magFilter = Texture.TextureFilter.Linear;

        FreeTypeFontGenerator.FreeTypeFontParameter fontParamMedium = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParamMedium.size = 52;
        fontParamMedium.renderCount = 1;
        fontParamMedium.gamma = 1f;
        fontParamMedium.hinting = FreeTypeFontGenerator.Hinting.Full;
        fontParamMedium.minFilter = Texture.TextureFilter.Linear;
        fontParamMedium.magFilter = Texture.TextureFilter.Linear;

        TextureAtlas atlas = new TextureAtlas(resolve("skin.atlas"));
        skin = new Skin(atlas);
        // Fonts are added before skin.load so the JSON styles can refer to them by these names.
        skin.add("bold-large", boldFontGenerator.generateFont(fontParamLarge), BitmapFont.class);
        skin.add("bold-medium", boldFontGenerator.generateFont(fontParamMedium), BitmapFont.class);
        skin.add("semibold-medium", semiboldFontGenerator.generateFont(fontParamMedium), BitmapFont.class);
        skin.add("book-medium", bookFontGenerator.generateFont(fontParamMedium), BitmapFont.class);
        skin.load(resolve("skin.json"));

        // The generators are only needed to produce the bitmaps; the generated fonts stay valid
        // after the generators are disposed.
        bookFontGenerator.dispose();
        semiboldFontGenerator.dispose();
        boldFontGenerator.dispose();

        // Force enable font markup
        for (BitmapFont font : skin.getAll(BitmapFont.class).values()) {
            font.getData().markupEnabled = true;
        }

        disposables.add(skin);
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public FileHandle resolve(String fileName) {
        // Example: resolve("lml/root.lml") yields the internal file overlays/gdpr/lml/root.lml.
        return Gdx.files.internal(ASSETS_ROOT + fileName);
    }
}
