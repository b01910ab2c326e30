/*
 * A scene2d Image whose preferred size follows its own current size and scale, so layouts that ask
 * for preferences see the scaled bounds once a size is set. Every constructor passes straight to
 * Image.
 */
package lv.yarr.common;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class ImageX extends Image {
    public ImageX(NinePatch patch) {
        super(patch);
    }

    public ImageX(TextureRegion region) {
        super(region);
    }

    public ImageX(Texture texture) {
        super(texture);
    }

    public ImageX(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public ImageX(Drawable drawable) {
        super(drawable);
    }

    public ImageX(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public ImageX(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    /**
     * When a width is set, returns width times scaleX, e.g. width 100 at scaleX 0.5 gives 50. At
     * width zero it falls back to the drawable's min width, or 0 with no drawable.
     */
    @Override
    public float getPrefWidth () {
        return getWidth() != 0f ?
                getWidth() * getScaleX() :
                getDrawable() != null ? getDrawable().getMinWidth() : 0;
    }

    /**
     * Same rule for height: a nonzero height times scaleY, else the drawable's min height, else 0.
     */
    @Override
    public float getPrefHeight () {
        return getHeight() != 0f ?
                getHeight() * getScaleY() :
                getDrawable() != null ? getDrawable().getMinHeight() : 0;
    }
}
