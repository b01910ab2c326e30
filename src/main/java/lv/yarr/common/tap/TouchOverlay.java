/*
 * Shows a short ripple wherever the screen is touched, on a private scene2d stage. The
 * constructor's listener handles each touch-down while active: it spawns an Image of the circle
 * texture centred on the touch, fades and grows it over ANIM_DURATION, then removes it. The owner
 * must route input to getStage(), call update every frame and forward resizes. update both
 * advances and draws the stage, so nothing animates or shows while inactive, and touches arriving
 * then spawn nothing.
 */
package lv.yarr.common.tap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class TouchOverlay {
    private static final float MAX_SCALE = 1.7f;
    private static final float ANIM_DURATION = 0.25f;

    private final float minViewportWidth;
    private final float minViewportHeight;

    private final Stage stage;
    private final Texture touchTexture;

    private float touchRadiusRate = 0.035f; // relative to minimal screen width
    private boolean active = false;

    public TouchOverlay(float minViewportWidth, float minViewportHeight) {
        this.minViewportWidth = minViewportWidth;
        this.minViewportHeight = minViewportHeight;
        stage = new Stage(new ExtendViewport(minViewportWidth, minViewportHeight));
        stage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (active) {
                    Image im = new Image(touchTexture);
                    // The diameter is twice the radius rate times the minimum viewport width. For
                    // example, 1242 × 0.03 × 2 = 74.52 world units, which grows to about 126.7 at
                    // MAX_SCALE.
                    float imSize = TouchOverlay.this.minViewportWidth * touchRadiusRate * 2f;
                    im.setSize(imSize, imSize);
                    im.setPosition(x, y, Align.center);
                    // The origin must be the centre so scaleTo grows the circle around the touch
                    // point rather than from its lower-left corner.
                    im.setOrigin(Align.center);
                    im.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.fadeOut(ANIM_DURATION, Interpolation.sineIn),
                                    Actions.scaleTo(MAX_SCALE, MAX_SCALE, ANIM_DURATION, Interpolation.pow2Out)
                            ),
                            Actions.removeActor()
                    ));
                    stage.addActor(im);
                }
                // Returning false leaves the event unhandled, so the stage reports it as
                // unconsumed and the touch still reaches other input processors.
                return false;
            }
        });

        // The texture is created after the listener is attached; the listener reads it only when a
        // touch arrives.
        touchTexture = new Texture(Gdx.files.internal("textures/touch-overlay/touch-circle.png"));
    }

    public void setTouchRadiusRate(float touchRadiusRate) {
        this.touchRadiusRate = touchRadiusRate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public Stage getStage() {
        return stage;
    }

    public void update(float delta) {
        if (active) {
            stage.act(delta);
            stage.draw();
        }
    }

    public void onResize(int width, int height) {
        // Passing true recentres the camera, so world (0,0) stays at the bottom-left after each
        // resize.
        stage.getViewport().update(width, height, true);
    }

    public void dispose() {
        stage.dispose();
        touchTexture.dispose();
    }
}
