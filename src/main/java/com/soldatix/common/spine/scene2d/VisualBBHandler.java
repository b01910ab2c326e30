package com.soldatix.common.spine.scene2d;

/**
 * Click handler with press feedback. {@link #visualizePress()} runs when a touch goes down on the
 * area and whenever the held pointer comes back over it; {@link #visualizeRelease()} runs when the
 * held pointer leaves the area and when the touch ends. Both hooks do nothing here; subclasses
 * override them (calling super) to change the skeleton's look.
 */
public abstract class VisualBBHandler extends ClickBBAttachHandler {
    /** True while a touch that began on the area is held. */
    private boolean touched = false;

    protected void visualizePress() {
    }

    protected void visualizeRelease() {
    }

    @Override
    public void onTouchDown(float touchLocalX, float touchLocalY) {
        super.onTouchDown(touchLocalX, touchLocalY);
        touched = true;
        visualizePress();
    }

    @Override
    public void onEnter(float touchLocalX, float touchLocalY) {
        super.onEnter(touchLocalX, touchLocalY);
        if (touched) visualizePress();
    }

    @Override
    public void onExit(float touchLocalX, float touchLocalY) {
        super.onExit(touchLocalX, touchLocalY);
        if (touched) visualizeRelease();
    }

    /**
     * The release look is restored before the click fires.
     */
    @Override
    public void onTouchUp(float touchLocalX, float touchLocalY, boolean clicked) {
        touched = false;
        visualizeRelease();
        super.onTouchUp(touchLocalX, touchLocalY, clicked);
    }
}
