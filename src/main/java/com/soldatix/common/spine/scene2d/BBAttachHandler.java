package com.soldatix.common.spine.scene2d;

/**
 * Receives touches on a bounding-box attachment area registered with
 * {@link SkeletonGroup#registerBBAttach(String, String, BBAttachHandler)}. Coordinates are in
 * skeleton world space (the group's local coordinates plus the skeleton position).
 * <p>
 * Only one touch is tracked at a time: a touch-down inside the area is followed by any number of
 * exit/enter pairs while the pointer leaves and re-enters the area, and one touch-up.
 */
public interface BBAttachHandler {

    /**
     * A disabled handler does not take new touches; its area is skipped on touch-down.
     */
    boolean isEnabled();

    /** The pointer of the tracked touch came back into the area. */
    void onEnter(float touchLocalX, float touchLocalY);

    /** The pointer of the tracked touch left the area. */
    void onExit(float touchLocalX, float touchLocalY);

    /** A touch began inside the area. */
    void onTouchDown(float touchLocalX, float touchLocalY);

    /**
     * The tracked touch ended. {@code clicked} is true when it ended over the skeleton group, so
     * the touch counts as a click.
     */
    void onTouchUp(float touchLocalX, float touchLocalY, boolean clicked);
}
