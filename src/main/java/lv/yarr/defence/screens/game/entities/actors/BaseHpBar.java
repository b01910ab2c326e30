/*
 * Draws a segmented health bar: a nine-patch background plus a row of nine-patch segments in a
 * HorizontalGroup, laid out in pixels and scaled to world units. setSegmentsAmount must run before
 * setProgress, because it creates the segments that setProgress shows, hides and tints. Calling it
 * again discards the old segments and builds new ones.
 */
package lv.yarr.defence.screens.game.entities.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;

import lv.yarr.common.ImageX;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;

public class BaseHpBar extends Group {
    private static final String TAG = BaseHpBar.class.getSimpleName();

    private static final Color fullColor = Color.valueOf("63f622");
    private static final Color emptyColor = Color.RED;
    private static final Color warningColor = Color.valueOf("ff9411");

    /**
     * Both spacing values are in pixels, because the group is laid out before the UPP scale
     * applies.
     */
    private final float sidePad = 2f;
    private final float segmentsSpace = 3f;

    private final Array<Image> progressSegments = new Array<>();
    /**
     * A single reused color, so setProgress allocates nothing per call.
     */
    private final Color tmpColor = new Color();

    private Image backImg;
    private HorizontalGroup segmentsGroup;
    private float w;

    private final GameContext ctx;

    public BaseHpBar(GameContext ctx, float w) {
        NinePatchDrawable backPatch =
                new NinePatchDrawable(DrawableUtils.getPatch(ctx, "game", "base-hp-bar-back"));

        backImg = new Image(backPatch);
        this.ctx = ctx;

        // The width arrives in world units and is converted to pixels. The whole group is then
        // scaled by UPP, so children are sized in pixels and drawn in world units.
        float w2 = w * WorldStageSystem.PPU;

        backImg.setWidth(w2);

        segmentsGroup = new HorizontalGroup();
        segmentsGroup.space(segmentsSpace);
        segmentsGroup.padLeft(sidePad).padBottom(27f);

        addActor(backImg);
        addActor(segmentsGroup);

        setScale(WorldStageSystem.UPP);

        // Stored in pixels; setSegmentsAmount divides this width among the segments.
        this.w = backImg.getWidth();
    }

    /**
     * Segment width is the pixel width minus both side pads and the gaps between segments, split
     * evenly. Example: w 100 with 4 segments gives (100 - 4 - 3*3) / 4 = 21.75. The first and last
     * segments use end-cap patches and the others use the mid patch.
     */
    public void setSegmentsAmount(int amount) {
        segmentsGroup.clearChildren();
        progressSegments.clear();

        // Fewer than two segments throws, because the layout always adds a left and a right cap.
        // By this point the old segments have already been cleared.
        if (amount < 2)
            throw new IllegalStateException("Supports more than 2 segments");

        float totalW = w - sidePad * 2;

        totalW -= (amount - 1) * segmentsSpace;

        float singleSegmentW = totalW / amount;

        addSegment("base-hp-bar-progress-left", singleSegmentW);
        for (int i = 1; i < amount - 1; i++) {
            addSegment("base-hp-bar-progress-mid", singleSegmentW);
        }
        addSegment("base-hp-bar-progress-right", singleSegmentW);
    }


    /**
     * progress is the number of segments visible from the left. Values outside 0 to size are
     * logged and ignored, leaving the bar unchanged. All segments share one color: red for 0 or 1,
     * orange for 2 or 3, and green for 4 or more.
     */
    public void setProgress(int progress) {
        if (progress < 0 || progress > progressSegments.size) {
            Gdx.app.error(TAG, "Segments remains not in [0," + progressSegments.size + "] range");
            return;
        }

        if (progress <= 1)
            tmpColor.set(emptyColor);
        else if (progress <= 3)
            tmpColor.set(warningColor);
        else
            tmpColor.set(fullColor);

        for (int i = 0; i < progressSegments.size; i++) {
            Image image = progressSegments.get(i);
            boolean visible = i < progress;
            image.setVisible(visible);
            // Hidden segments are tinted too, so each one already has the current color when it
            // becomes visible.
            image.setColor(tmpColor);
        }

    }

    private void addSegment(String patch, float w) {
        NinePatchDrawable drawable = new NinePatchDrawable(DrawableUtils.getPatch(ctx, "game", patch));

        ImageX progressSegment = new ImageX(drawable);
        float minW = drawable.getPatch().getLeftWidth() + drawable.getPatch().getRightWidth();

        // Segments narrower than the patch borders are squeezed by scaling instead
        if (w < minW) {
            progressSegment.setWidth(minW);
            progressSegment.setScaleX(w / minW);
        } else {
            progressSegment.setWidth(w);
        }
        progressSegments.add(progressSegment);
        segmentsGroup.addActor(progressSegment);

    }

    private void interpolateSmart(Color from, Color to, Color target, float p) {
        target.set(
                from.r + (to.r - from.r) * Interpolation.pow2In.apply(p) * 0.5f,
                from.g + (to.g - from.g) * Interpolation.pow2In.apply(p),
                from.b + (to.b - from.b) * p,
                from.a + (to.a - from.a) * p
        );
    }
}
