/*
 * Composes a cannon from a top image drawn above a light image, plus an optional decoration, all
 * resized to world units. The images are not scene2d children. Instead, overridden origin,
 * position and rotation hooks copy this actor's transform into each image, and draw renders them
 * directly in the order top, light, decoration. The light sits under the top, centered
 * horizontally, and the actor's size spans both stacked heights.
 */
package lv.yarr.defence.screens.game.entities.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import lv.yarr.common.ImageX;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;

public class CannonTop extends Actor {
    private final ImageX topImage;
    private final ImageX lightImage;

    /**
     * Stays null when no decoration name is given, and every use checks for that.
     */
    private ImageX decorationImage;

    public CannonTop(GameContext ctx, String topTexture) {
        this(ctx, topTexture, null);
    }

    public CannonTop(GameContext ctx, String topTexture, String decoration) {
        topImage = new ImageX(DrawableUtils.getRegion(ctx, "game", topTexture));
        DrawableUtils.resizeToWorldUnits(topImage);

        lightImage = new ImageX(DrawableUtils.getRegion(ctx, "game", "cannon-light"));
        DrawableUtils.resizeToWorldUnits(lightImage);

        // The light's height is stacked under the top's, so the actor's bounds cover both images.
        setSize(topImage.getPrefWidth(), topImage.getPrefHeight() + lightImage.getPrefHeight());

        if (decoration != null) {
            decorationImage = new ImageX(DrawableUtils.getRegion(ctx, "game", decoration));
            DrawableUtils.resizeToWorldUnits(decorationImage);
        }
    }

    public void disableLight() {
        lightImage.setVisible(false);
    }

    /**
     * Actor has no origin-change hook, so all four origin setters are overridden to reapply the
     * image origins.
     */
    @Override
    public void setOriginX(float originX) {
        super.setOriginX(originX);
        originChanged();
    }

    @Override
    public void setOriginY(float originY) {
        super.setOriginY(originY);
        originChanged();
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        originChanged();
    }

    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);
        originChanged();
    }

    /**
     * Each image's origin is in its own coordinates, chosen so both pivot around one stage point.
     * Example: a top 2 wide, a light 1 wide and 0.5 high, and an actor origin of (1, 0.8) give a
     * top origin of (1, 0.3) and a light origin of (0.5, 0.8). Both then pivot at (x+1, y+0.8).
     */
    private void originChanged() {
        topImage.setOrigin(topImage.getPrefWidth() / 2f, getOriginY() - lightImage.getPrefHeight());
        lightImage.setOrigin(getOriginX() - (topImage.getPrefWidth() - lightImage.getPrefWidth()) / 2f, getOriginY());

        if (decorationImage != null)
            decorationImage.setOrigin(decorationImage.getPrefWidth() / 2f, getOriginY() - lightImage.getPrefHeight());
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();

        // The top and decoration start at the light's height, and the light is offset by half the
        // width difference so it is centered under the top.
        topImage.setPosition(getX(), getY() + lightImage.getPrefHeight());
        lightImage.setPosition(getX() + (topImage.getPrefWidth() - lightImage.getPrefWidth()) / 2f, getY());

        if (decorationImage != null)
            decorationImage.setPosition(getX(), getY() + lightImage.getPrefHeight());
    }

    @Override
    protected void rotationChanged() {
        super.rotationChanged();

        topImage.setRotation(getRotation());
        lightImage.setRotation(getRotation());

        if (decorationImage != null)
            decorationImage.setRotation(getRotation());
    }

    /**
     * Each image is drawn with the actor's alpha times parentAlpha. Only the light's visibility is
     * checked, since disableLight is what hides it.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        topImage.draw(batch, getColor().a * parentAlpha);

        if (lightImage.isVisible())
            lightImage.draw(batch, getColor().a * parentAlpha);

        if (decorationImage != null)
            decorationImage.draw(batch, parentAlpha * getColor().a);
    }

    /**
     * Preferred size matches the size set in the constructor, and the decoration does not count
     * toward it.
     */
    public float getPrefWidth() {
        return topImage.getPrefWidth();
    }

    public float getPrefHeight() {
        return topImage.getPrefHeight() + lightImage.getPrefHeight();
    }
}
