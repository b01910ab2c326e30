/*
 * Scene2d progress bar made of three nine-patch images stacked in add order: a background, a back
 * bar, and a front bar drawn on top. The front bar shows the progress value, and the back bar
 * shows that value plus an offset rate, capped at 1. setProgress either applies widths at once or,
 * with interpolation on, runs a 0.4 s sine-in action that applies intermediate values each frame.
 * Subclasses react through onProgressChanged and onWidthChanged.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;

public class HudDoubleProgressBar extends Group {
    protected float progress = 0f;
    protected float w;

    private float minW;
    /**
     * How far, as a fraction of the full width, the back bar runs ahead of the front. It is 0
     * until set, so both bars match.
     */
    private float backProgressOffsetRate;

    private boolean interpolate;
    private final ChangeProgressAction changeProgressAction = new ChangeProgressAction();

    private Image backImg;
    private Image progressImgBack;
    private Image progressImgFront;

    public HudDoubleProgressBar(GameContext ctx, String backRegion, String progressBackRegion, String progressFrontRegion, String atlas, float w) {
        backImg = new Image(new NinePatchDrawable(DrawableUtils.getPatch(ctx, atlas, backRegion)));
        backImg.setWidth(w);

        NinePatchDrawable npd = new NinePatchDrawable(DrawableUtils.getPatch(ctx, atlas, progressBackRegion));
        progressImgBack = new Image(npd);
        progressImgBack.setWidth(w);

        npd = new NinePatchDrawable(DrawableUtils.getPatch(ctx, atlas, progressFrontRegion));
        progressImgFront = new Image(npd);
        progressImgFront.setWidth(w);



        addActor(backImg);
        addActor(progressImgBack);
        addActor(progressImgFront);

        // Equals the constructor width, since backImg was just given that width. It is the full
        // length that progress values scale.
        this.w = backImg.getWidth();

        // Narrowest width the front patch can draw without squashing its end caps; below it, width
        // is faked with scaleX.
        minW = npd.getPatch().getLeftWidth() + npd.getPatch().getRightWidth();
        // Applies 0 instantly without notification, so subclass hooks do not run during
        // construction.
        setProgress(0f, false, true);

        setSize(this.w, backImg.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void setBackProgressOffsetRate(float backProgressOffsetRate) {
        this.backProgressOffsetRate = backProgressOffsetRate;
    }

    public void setInterpolate(boolean interpolate) {
        this.interpolate = interpolate;
    }

    public void setProgressBarOffset(float xOffset, float yOffset) {
        progressImgBack.setPosition(xOffset, yOffset);
        progressImgFront.setPosition(xOffset, yOffset);
        // Each call takes 2 * xOffset off the current w, leaving equal margins on both sides. Both
        // bars are stretched to the new full width until the next setProgress.
        w = w - xOffset * 2;

        progressImgBack.setWidth(w);
        progressImgFront.setWidth(w);

        onWidthChanged();
    }

    public void setProgress(float value) {
        setProgress(value, true, false);
    }

    public void setProgress(float value, boolean notifyChanged, boolean instant) {
        if (!instant && interpolate) {
            removeAction(changeProgressAction);
            changeProgressAction.reset();
            // Starts from the current progress, so a restart mid-animation continues from the
            // value shown instead of jumping.
            changeProgressAction.setBegin(progress);
            changeProgressAction.setEnd(value);
            changeProgressAction.setInterpolation(Interpolation.sineIn);
            changeProgressAction.setDuration(0.4f);

            addAction(changeProgressAction);
        } else {
            setProgressInstant(value, notifyChanged);
        }
    }

    private void setProgressInstant(float value, boolean notifyChanged) {
        this.progress = value;
        setProgressInstant(progressImgFront, value);
        // With offset rate 0.1, progress 0.5 puts the back bar at 0.6, and progress 0.95 caps it
        // at 1.
        setProgressInstant(progressImgBack, Math.min(value + backProgressOffsetRate, 1f));

        if (notifyChanged) {
            onProgressChanged();
        }
    }

    private void setProgressInstant(Image image, float value) {
        // With w 200 and minW 20: value 0.5 gives width 100 at scale 1. Value 0.05 gives 10, below
        // minW, so the width is 20 at scaleX 0.5. Value 0 gives scaleX 0.
        float calcWidth = value * w;
        if (calcWidth < minW) {
            image.setWidth(minW);
            image.setScaleX(calcWidth / minW);
        } else {
            image.setWidth(calcWidth);
            image.setScaleX(1f);
        }
    }

    protected void onProgressChanged() {}
    protected void onWidthChanged() {}

    private class ChangeProgressAction extends TemporalAction {
        private float begin;
        private float end;

        private HudDoubleProgressBar progressBar;

        @Override
        protected void begin() {
            super.begin();
            progressBar = (HudDoubleProgressBar) getTarget();
        }

        @Override
        protected void update(float percent) {
            float value = begin + (end-begin) * percent;
            // Applied instantly and with notification, so hooks see every intermediate value.
            progressBar.setProgress(value, true, true);
        }

        @Override
        public void reset() {
            super.reset();
            progressBar = null;
            begin = end = 0f;
        }

        public void setBegin(float begin) {
            this.begin = begin;
        }

        public void setEnd(float end) {
            this.end = end;
        }
    }
}
