/*
 * Fits the minimum world size to the screen while keeping its aspect ratio, then grows the world
 * along whichever axis still has spare pixels, capped by the maximum world size when one is set.
 * update computes the new world size and pixel viewport, pushes both to the base viewport, centers
 * the bounds on screen, and applies them last.
 */
package main.java.com.badlogic.gdx.utils.viewport;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class CustomExtendViewport extends ExtendViewport {
    public CustomExtendViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        float worldWidth = getMinWorldWidth();
        float worldHeight = getMinWorldHeight();
        float maxWorldWidth = getMaxWorldWidth();
        float maxWorldHeight = getMaxWorldHeight();

        // Example: world 800x480 on a 1000x480 screen fits as 800x480, leaving 200 spare pixels,
        // which is 200 world units; a max width of 900 caps that at 100, giving viewportWidth 900
        // and an x offset of (1000-900)/2 = 50.
        Vector2 scaled = Scaling.fit.apply(worldWidth, worldHeight, screenWidth, screenHeight);

        int viewportWidth = Math.round(scaled.x);
        int viewportHeight = Math.round(scaled.y);
        float leftoverPixels;
        float extraWorldSize;

        // See if screen is wider than the camera ratio.
        if (viewportWidth < screenWidth) {
            float scalingCoeff = viewportHeight / worldHeight;
            leftoverPixels = screenWidth - viewportWidth;
            extraWorldSize = leftoverPixels * (worldHeight / viewportHeight);
            // A non-positive max width means no cap, so the world fills the whole screen width.
            if (maxWorldWidth > 0) extraWorldSize = Math.min(extraWorldSize, maxWorldWidth - worldWidth);
            worldWidth += extraWorldSize;
            viewportWidth += Math.round(extraWorldSize * scalingCoeff);
        } else if (viewportHeight < screenHeight) { // Screen is taller than the camera ratio.
            float scalingCoeff = viewportWidth / worldWidth;
            leftoverPixels = screenHeight - viewportHeight;
            extraWorldSize = leftoverPixels * (worldWidth / viewportWidth);
            if (maxWorldHeight > 0) extraWorldSize = Math.min(extraWorldSize, maxWorldHeight - worldHeight);
            worldHeight += extraWorldSize;
            viewportHeight += Math.round(extraWorldSize * scalingCoeff);
        }

        setWorldSize(worldWidth, worldHeight);
        // Integer division centers the bounds; an odd leftover puts the extra pixel on the right
        // or top.
        setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2,
                viewportWidth, viewportHeight);

        // Runs after both setters so the camera and viewport use the new sizes.
        apply(centerCamera);

    }
}
