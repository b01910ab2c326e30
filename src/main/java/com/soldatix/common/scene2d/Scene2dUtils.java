package com.soldatix.common.scene2d;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Static scene2d helpers.
 */
public class Scene2dUtils {
    /**
     * Shared results. Each call overwrites them, so callers must copy a result they keep.
     */
    private static final Rectangle tmpRect = new Rectangle();
    private static final Vector2 tmpVec2 = new Vector2();

    private Scene2dUtils() {
    }

    /**
     * The axis-aligned box, in stage coordinates, around the actor's local rectangle (0, 0, width,
     * height). All parent transforms, the actor's own scale and rotation included, are applied to
     * the four corners. For example, an unrotated 40 x 20 actor at (10, 5) inside a group at
     * (100, 0) gives (110, 5, 40, 20).
     * <p>
     * Returns a shared static rectangle; copy it (Rectangle.set) to keep it past the next call.
     */
    public static Rectangle localToStageBounds(Actor actor) {
        float width = actor.getWidth();
        float height = actor.getHeight();

        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            // Corners in order: (0,0), (w,0), (w,h), (0,h).
            float cornerX = (i == 1 || i == 2) ? width : 0f;
            float cornerY = (i >= 2) ? height : 0f;
            Vector2 stagePos = actor.localToStageCoordinates(tmpVec2.set(cornerX, cornerY));
            if (stagePos.x < minX) minX = stagePos.x;
            if (stagePos.x > maxX) maxX = stagePos.x;
            if (stagePos.y < minY) minY = stagePos.y;
            if (stagePos.y > maxY) maxY = stagePos.y;
        }
        return tmpRect.set(minX, minY, maxX - minX, maxY - minY);
    }
}
