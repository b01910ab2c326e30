package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;

/**
 * Level bar with a token that slides along with the fill; interpolation is on, so changes animate.
 */
public class LevelProgressBar extends HudProgressBar {
    private final float progressTokenXOffset;

    private Image progressToken;
    private float progressTokenW;

    public LevelProgressBar(GameContext ctx, String backRegion, String progressRegion, String atlas, float w) {
        // The superclass sets its initial progress without notification, so onProgressChanged
        // never runs before progressToken exists.
        super(ctx, backRegion, progressRegion, atlas, w);

        progressToken = new Image(DrawableUtils.getRegion(ctx, atlas, "ic-level-progress"));
        progressTokenW = progressToken.getWidth();

        progressTokenXOffset = -10;
        progressToken.setPosition(progressTokenXOffset, -10);

        addActor(progressToken);

        setInterpolate(true);
    }

    @Override
    protected void onWidthChanged() {
        super.onWidthChanged();
    }

    @Override
    protected void onProgressChanged() {
        // The token overhangs both ends by 10. With w 200 and token width 30, progress 0 gives x
        // -10, and progress 1 gives 180, putting its right edge at 210.
        float posX = progressTokenXOffset + progress * (w - progressTokenW - progressTokenXOffset * 2);
        progressToken.setX(posX);
    }
}
