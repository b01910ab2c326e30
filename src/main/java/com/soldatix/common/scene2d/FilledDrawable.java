/*
 * Draws only a leading fraction of a texture region, fillX across from the left and fillY up from
 * the bottom. The texture is cropped rather than squashed. The drawable's own color is multiplied
 * into the batch color for the draw, and the batch color is then restored from a static scratch
 * color. tint returns a copy carrying the given color. The transformed draw overload is not
 * supported.
 */
package com.soldatix.common.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Empowered {@link TextureRegionDrawable drawable} with filling feature.
 */
public class FilledDrawable extends TextureRegionDrawable {
    /**
     * Holds the batch color during a draw so it can be put back afterwards.
     */
    private static final Color temp = new Color();

    private final Color color = new Color(1, 1, 1, 1);
    /**
     * Fractions of both the drawn size and the texture area, where 1 means whole. Values are used
     * as given, with no clamping.
     */
    private float fillX = 1, fillY = 1;

    public FilledDrawable() {
        super();
    }

    public FilledDrawable(TextureRegion region) {
        super(region);
    }

    public FilledDrawable(TextureRegionDrawable drawable) {
        super(drawable);
    }

    public void setFillX(float fillX) {
        this.fillX = fillX;
    }

    public void setFillY(float fillY) {
        this.fillY = fillY;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        Color color = batch.getColor();
        temp.set(color);
        // mul changes the object that getColor returned, so temp holds the original values used
        // for the restore at the end.
        batch.setColor(color.mul(this.color));

        TextureRegion region = getRegion();
        width = width * fillX;
        height = height * fillY;
        // V grows downward, so the crop starts at V2, the region's bottom, and moves toward V. For
        // example, V = 0.2, V2 = 0.6 and fillY = 0.5 give yEnd = 0.4, the lower half. In the same
        // way U = 0.1, U2 = 0.5 and fillX = 0.5 give xEnd = 0.3.
        batch.draw(
                /*texture*/ region.getTexture(),
                /*drawX*/ x, /*drawY*/ y,
                /*drawWidth*/ width, /*drawHeight*/ height,
                /*xStart*/ region.getU(), /*yStart*/ region.getV2(),
                /*xEnd*/ region.getU() + fillX * (region.getU2() - region.getU()),
                /*yEnd*/ region.getV2() - fillY * (region.getV2() - region.getV()));

        batch.setColor(temp);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        throw new UnsupportedOperationException();
    }

    public Color getColor() {
        return color;
    }

    @Override
    public FilledDrawable tint(Color tint) {
        // fillX and fillY are not copied, so the tinted copy draws in full until they are set
        // again.
        FilledDrawable drawable = new FilledDrawable(this);
        drawable.color.set(tint);
        drawable.setLeftWidth(getLeftWidth());
        drawable.setRightWidth(getRightWidth());
        drawable.setTopHeight(getTopHeight());
        drawable.setBottomHeight(getBottomHeight());
        return drawable;
    }
}
