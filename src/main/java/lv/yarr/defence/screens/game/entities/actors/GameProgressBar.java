/*
 * Draws a horizontal progress bar: a background nine-patch and a progress nine-patch at the same
 * pixel width, grouped and scaled from pixels to world units. The constructor starts the bar empty
 * by calling setProgress(0).
 */
package lv.yarr.defence.screens.game.entities.actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;

public class GameProgressBar extends Group {
    private Image backImg;
    private Image progressImg;

    private float w;
    private float minW;

    public GameProgressBar(GameContext ctx, String backPatchName, String progressPatchName, float w) {
        NinePatchDrawable backPatch =
                new NinePatchDrawable(DrawableUtils.getPatch(ctx, "game", backPatchName));

        backImg = new Image(backPatch);

        float w2 = w * WorldStageSystem.PPU;

        backImg.setWidth(w2);

        NinePatchDrawable progressPatch =
                new NinePatchDrawable(DrawableUtils.getPatch(ctx, "game", progressPatchName));

        progressImg = new Image(progressPatch);
        progressImg.setWidth(w2);

        addActor(backImg);
        addActor(progressImg);

        setScale(WorldStageSystem.UPP);

        this.w = backImg.getWidth();
        // minW is the sum of the progress patch's left and right border widths, the narrowest
        // width the patch is stretched to.
        this.minW = progressPatch.getPatch().getLeftWidth() + progressPatch.getPatch().getRightWidth();

        setProgress(0);
    }

    /**
     * p is a fraction of the full pixel width and is not clamped. Example: w 200, minW 10 and p
     * 0.03 give 6 pixels, so the bar is 10 wide scaled to 0.6.
     */
    public void setProgress(float p) {
        float cW = p * w;

        // Below the patch border width the bar is squeezed by scaling instead
        if (cW < minW) {
            progressImg.setWidth(minW);
            progressImg.setScaleX(cW / minW);
        } else {
            progressImg.setWidth(cW);
            // The scale is reset so a bar squeezed by an earlier call returns to normal.
            progressImg.setScaleX(1);
        }
    }
}
