/*
 * Gives a bounding-box attachment a pressed look by shifting a named bone vertically while a touch
 * is held, then calls onClick when the touch ends as a click. The bone's Y at construction is kept
 * as its rest position. Touch-down sets focus and applies the shift, and exit and re-entry remove
 * and reapply it only while focused. Touch-up always clears focus and restores the rest position
 * before the click check.
 */
package com.soldatix.common.spine.scene2d;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

public abstract class BoneShiftBBHandler implements BBAttachHandler {
    private final Bone bone;
    private final float originalY;
    private float yPressShift = -2f;
    private boolean focused = false;
    private boolean enabled = true;

    public BoneShiftBBHandler(Skeleton skel, String boneName) {
        this.bone = skel.findBone(boneName);
        this.originalY = bone.getY();
    }

    protected abstract void onClick();

    @Override
    public void onTouchDown(float touchLocalX, float touchLocalY) {
        focused = true;
        bone.setY(originalY + yPressShift);
    }

    @Override
    public void onEnter(float touchLocalX, float touchLocalY) {
        if (!focused) return;
        bone.setY(originalY + yPressShift);
    }

    @Override
    public void onExit(float touchLocalX, float touchLocalY) {
        if (!focused) return;
        bone.setY(originalY);
    }

    @Override
    public void onTouchUp(float touchLocalX, float touchLocalY, boolean clicked) {
        focused = false;
        bone.setY(originalY);
        if (clicked) {
            onClick();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns this so the shift can be chained onto construction.
     */
    public BoneShiftBBHandler pressShift(float yShift) {
        this.yPressShift = yShift;
        return this;
    }
}
