/*
 * Wraps an Animation of texture regions as a scene2d drawable. The frame is picked from an
 * internal state time that callers advance with act and clear with reset. The minimum size comes
 * from the key frame at time 0. Both draw overloads mirror the frame by moving the start to the
 * far edge and passing a negative size.
 */
package com.soldatix.common.scene2d;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class AnimationDrawable extends BaseDrawable implements TransformDrawable {
    final Animation<TextureRegion> animation;
    private float stateTime = 0f;
    private boolean flipX;
    private boolean flipY;

    public AnimationDrawable(Animation<TextureRegion> animation) {
        this.animation = animation;
        // Only the first key frame sets the minimum size; frames of another size do not change it.
        setMinWidth(animation.getKeyFrame(0).getRegionWidth());
        setMinHeight(animation.getKeyFrame(0).getRegionHeight());
    }

    public void act(float delta) {
        stateTime += delta;
    }

    public void setFlipX(boolean flip) {
        flipX = flip;
    }

    public void setFlipY(boolean flip) {
        flipY = flip;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // A flipped draw starts at the far edge with a negated size. For example, x = 10 and width
        // = 32 draw from 42 back to 10, which covers the same box mirrored.
        batch.draw(animation.getKeyFrame(stateTime),
                flipX ? x + width : x,
                flipY ? y + height : y,
                flipX ? -width : width,
                flipY ? -height : height);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        // The origin is negated too, so it is measured from the shifted corner along the mirrored
        // axis. With a centred origin the pivot stays at x + width - width/2, the box centre.
        batch.draw(animation.getKeyFrame(stateTime),
                flipX ? x + width : x,
                flipY ? y + height : y,
                flipX ? -originX : originX,
                flipY ? -originY : originY,
                flipX ? -width : width,
                flipY ? -height : height,
                scaleX, scaleY, rotation);
    }

    public float getStateTime() {
        return stateTime;
    }

    /**
     * Clears the flips as well as the time, so a reused drawable starts unflipped at the first
     * frame.
     */
    public void reset() {
        stateTime = 0;
        flipX = false;
        flipY = false;
    }
}
