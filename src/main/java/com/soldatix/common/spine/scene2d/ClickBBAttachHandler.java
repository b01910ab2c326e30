package com.soldatix.common.spine.scene2d;

/**
 * Handler that reports clicks on a bounding-box area: {@link #onClick(float, float)} runs on a
 * touch-up that counts as a click, while the handler is enabled.
 */
public abstract class ClickBBAttachHandler implements BBAttachHandler {
    private boolean enabled = true;

    /**
     * Called once per click, with the touch-up position in skeleton world coordinates.
     */
    protected abstract void onClick(float touchLocalX, float touchLocalY);

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onEnter(float touchLocalX, float touchLocalY) {
    }

    @Override
    public void onExit(float touchLocalX, float touchLocalY) {
    }

    @Override
    public void onTouchDown(float touchLocalX, float touchLocalY) {
    }

    /**
     * A handler disabled while the touch was held does not fire.
     */
    @Override
    public void onTouchUp(float touchLocalX, float touchLocalY, boolean clicked) {
        if (clicked && enabled) {
            onClick(touchLocalX, touchLocalY);
        }
    }
}
