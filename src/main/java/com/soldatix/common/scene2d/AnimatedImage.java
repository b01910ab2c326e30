/*
 * Advances the held AnimationDrawable from the actor's act loop, multiplying each frame delta by
 * timeScale. A separate typed reference is kept alongside the one held by Image, and
 * changeDrawable updates both so they stay in step.
 */
package com.soldatix.common.scene2d;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Image that plays an {@link AnimationDrawable} with an adjustable time scale.
 */
public class AnimatedImage extends Image {

    private float timeScale = 1;
    private AnimationDrawable drawable;

    public AnimatedImage(AnimationDrawable drawable) {
        super(drawable);
        this.drawable = drawable;
    }

    public void changeDrawable(AnimationDrawable drawable) {
        this.drawable = drawable;
        this.setDrawable(drawable);
    }

    public void setFlipX(boolean flip) {
        drawable.setFlipX(flip);
    }

    public void setFlipY(boolean flip) {
        drawable.setFlipY(flip);
    }

    @Override
    public void act(float delta) {
        float scaled = delta * timeScale;

        drawable.act(scaled);
        // Actions receive the scaled delta too, so a timeScale of 0.5 slows tweens as well as
        // frames.
        super.act(scaled);
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public float getStateTime() {
        return drawable.getStateTime();
    }

    /**
     * Unlike act, this applies the offset unscaled and runs no actions.
     */
    public void addStateTime(float stateTime) {
        drawable.act(stateTime);
    }
}
