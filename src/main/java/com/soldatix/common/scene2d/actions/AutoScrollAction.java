/*
 * Scrolls a ScrollPane downward on its own after a delay, speeding up until it reaches the bottom.
 * act feeds frame time to a Timer whose onTimeUp callback switches scrolling on. A touch on the
 * pane switches scrolling off and restarts the timer. Once the vertical scroll percent reaches 1,
 * the touch listener is removed and act reports completion.
 */
package com.soldatix.common.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.soldatix.common.Timer;

public class AutoScrollAction extends Action implements Timer.Listener {

    private static final float DELAY = 10f;
    private static final float SPEED_INCR = 20f;
    private static final float SPEED_MAX = 20f;

    private final ScrollPane scrollPane;
    private final InputListener inputListener;
    private final Timer timer;

    private float speed = 0f;
    private boolean active = false;
    private boolean finished = false;

    public AutoScrollAction(final ScrollPane scrollPane) {
        super();
        this.scrollPane = scrollPane;

        inputListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                stopScroll();
                // Returning false leaves the touch to the pane's own listeners, so the user can
                // still drag it.
                return false;
            }
        };
        scrollPane.addListener(inputListener);

        timer = new Timer();
        timer.start(DELAY, this);
    }

    @Override
    public void onTimeUp() {
        active = true;
    }

    @Override
    public boolean act(float delta) {
        timer.update(delta);

        if (active) {
            doAutoScroll(delta);
        }

        // Checked every frame, even before scrolling has started.
        if (scrollPane.getScrollPercentY() >= 1f) {
            finishAction();
        }

        return finished;
    }

    private void stopScroll() {
        // Touches before the timer first fires, or after finishing, change nothing.
        if (!finished && active) {
            active = false;
            speed = 0f;
            timer.restart();
        }
    }

    private void finishAction() {
        finished = true;
        scrollPane.removeListener(inputListener);
    }

    private void doAutoScroll(float delta) {
        // Speed grows by 20 per second up to the cap of 20: with delta 0.5 from rest, speed
        // becomes 10 and the pane moves 5 units.
        speed = Math.min(SPEED_MAX, speed + SPEED_INCR * delta);
        float amount = speed * delta;
        scrollPane.setScrollY(scrollPane.getScrollY() + amount);
    }
}
