/*
 * A toggle-style scene2d Button that shows a single Image child, whose drawable is picked on every
 * draw from eight on/off drawables in SwitchBoxStyle. The checked flag chooses the on or off
 * variant, and the disabled, pressed, over and up states are tried in that order. The constructor
 * replaces the Button's children with the image and sizes the button to its preferred size, which
 * also takes the off-state drawables into account.
 */
package lv.yarr.common.gdpr.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class SwitchBox extends Button {
    /**
     * Kept next to Button's own style so the on/off drawables can be read without casting; it is
     * set through setStyle, which Button's constructor calls.
     */
    private SwitchBoxStyle style;
    /**
     * The single child that shows the resolved drawable; Scaling.none draws the drawable at its
     * own size.
     */
    private Image image;

    public SwitchBox (Skin skin) {
        // Looks up the skin's style registered under the default name.
        this(skin.get(SwitchBoxStyle.class));
    }

    public SwitchBox (Skin skin, String styleName) {
        this(skin.get(styleName, SwitchBoxStyle.class));
    }

    public SwitchBox (SwitchBoxStyle style) {
        super(style);
        // Removes what Button added so the image is the only cell; it starts out showing offUp.
        clearChildren();
        image = new Image(style.offUp, Scaling.none);
        add(image);

        // Sizes the button from its preferred size, which depends on the style drawables.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setStyle(ButtonStyle style) {
        // Rejects a plain ButtonStyle because resolveDrawable and the size overrides read
        // SwitchBoxStyle fields.
        if (!(style instanceof SwitchBoxStyle)) throw new IllegalArgumentException("style must be a SwitchBoxStyle.");
        super.setStyle(style);
        this.style = (SwitchBoxStyle)style;
    }

    /** Returns the button's style. Modifying the returned style may not have an effect until {@link #setStyle(ButtonStyle)} is
     * called. */
    @Override
    public SwitchBoxStyle getStyle() {
        return style;
    }

    /**
     * Takes the widest of Button's preferred width and the offUp and offDown min widths; 40, 64
     * and 60 give 64. The on drawables are not considered.
     */
    @Override
    public float getPrefWidth () {
        float width = super.getPrefWidth();
        if (style.offUp != null) width = Math.max(width, style.offUp.getMinWidth());
        if (style.offDown != null) width = Math.max(width, style.offDown.getMinWidth());
        return width;
    }

    /**
     * Takes the tallest of Button's preferred height and the offUp and offDown min heights, in the
     * same way as the width.
     */
    @Override
    public float getPrefHeight () {
        float height = super.getPrefHeight();
        if (style.offUp != null) height = Math.max(height, style.offUp.getMinHeight());
        if (style.offDown != null) height = Math.max(height, style.offDown.getMinHeight());
        return height;
    }

    /**
     * Picks the drawable before super.draw so the image shows this frame's state.
     */
    @Override
    public void draw (Batch batch, float parentAlpha) {
        Drawable drawable = resolveDrawable();
        image.setDrawable(drawable);
        super.draw(batch, parentAlpha);
    }

    /**
     * A state whose drawable is null falls through to the next one. A pressed, checked box with no
     * onDown tries onOver only if it is also hovered, then onUp. Returns null when even the up
     * drawable is missing, which leaves the image with no drawable.
     */
    private Drawable resolveDrawable () {
        if (isDisabled()) {
            if (isChecked()) {
                if (style.onDisabled != null) return style.onDisabled;
            } else {
                if (style.offDisabled != null) return style.offDisabled;
            }
        }
        if (isPressed()) {
            if (isChecked()) {
                if (style.onDown != null) return style.onDown;
            } else {
                if (style.offDown != null) return style.offDown;
            }
        }
        if (isOver()) {
            if (isChecked()) {
                if (style.onOver != null) return style.onOver;
            } else {
                if (style.offOver != null) return style.offOver;
            }
        }
        if (isChecked()) {
            if (style.onUp != null) return style.onUp;
        } else {
            if (style.offUp != null) return style.offUp;
        }
        return null;
    }

    /**
     * Every field is optional for resolveDrawable, which skips nulls, but the constructor hands
     * offUp to the image, and the size methods read offUp and offDown.
     */
    public static class SwitchBoxStyle extends ButtonStyle {
        public Drawable onUp;
        public Drawable offUp;
        public Drawable onDown;
        public Drawable offDown;
        public Drawable onOver;
        public Drawable offOver;
        public Drawable onDisabled;
        public Drawable offDisabled;

        public SwitchBoxStyle () {
        }

        /**
         * Sets only the eight switch drawables; the inherited ButtonStyle fields stay null.
         */
        public SwitchBoxStyle (Drawable onUp, Drawable offUp, Drawable onDown, Drawable offDown, Drawable onOver,
                               Drawable offOver, Drawable onDisabled, Drawable offDisabled) {
            this.onUp = onUp;
            this.offUp = offUp;
            this.onDown = onDown;
            this.offDown = offDown;
            this.onOver = onOver;
            this.offOver = offOver;
            this.onDisabled = onDisabled;
            this.offDisabled = offDisabled;
        }

        /**
         * Copies the inherited fields through super and the eight drawables by reference.
         */
        public SwitchBoxStyle (SwitchBoxStyle style) {
            super(style);
            this.onUp = style.onUp;
            this.offUp = style.offUp;
            this.onDown = style.onDown;
            this.offDown = style.offDown;
            this.onOver = style.onOver;
            this.offOver = style.offOver;
            this.onDisabled = style.onDisabled;
            this.offDisabled = style.offDisabled;
        }
    }
}
