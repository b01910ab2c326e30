/*
 * An Image whose draw switches the batch to additive blending, so its pixels brighten what lies
 * beneath instead of covering it. All constructors pass straight to Image. After drawing, the
 * batch is left on SRC_ALPHA with ONE_MINUS_SRC_ALPHA, whatever blend function was set before.
 */
package com.soldatix.common.scene2d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class LightImage extends Image {

    public LightImage(NinePatch patch) {
        super(patch);
    }

    public LightImage(TextureRegion region) {
        super(region);
    }

    public LightImage(Texture texture) {
        super(texture);
    }

    public LightImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public LightImage(Drawable drawable) {
        super(drawable);
    }

    public LightImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public LightImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Additive blending while drawing, then back to the default alpha blending
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        // In SpriteBatch, changing the blend function flushes pending sprites. Earlier actors
        // therefore keep normal blending, and only this image is drawn additively.
        super.draw(batch, parentAlpha);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
