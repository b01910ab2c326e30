package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;

/**
 * Scene2d progress bar with a nine-patch background and one nine-patch fill. setProgress either
 * sets the fill width at once or, when interpolation is on, runs a 0.4 s sine-in action that
 * applies intermediate values each frame. Subclasses react through onProgressChanged and
 * onWidthChanged; progress and w are exposed to them for layout.
 */
public class HudProgressBar extends Group {
    protected float progress = 0f;
    protected float w;

    private float minW;

    private boolean interpolate;
    private final ChangeProgressAction changeProgressAction = new ChangeProgressAction();

    private Image backImg;
    private Image progressImg;

    public HudProgressBar(GameContext ctx, String backRegion, String progressRegion, String atlas, float w) {
        backImg = new Image(new NinePatchDrawable(DrawableUtils.getPatch(ctx, atlas, backRegion)));
        backImg.setWidth(w);

        NinePatchDrawable npd = new NinePatchDrawable(DrawableUtils.getPatch(ctx, atlas, progressRegion));
        progressImg = new Image(npd);
        progressImg.setWidth(w);

        addActor(backImg);
        addActor(progressImg);

        // Equals the constructor width, because backImg was just set to it.
        this.w = backImg.getWidth();

        // Narrowest width the fill patch can take before its left and right caps would overlap;
        // smaller fills are drawn by scaling instead.
        minW = npd.getPatch().getLeftWidth() + npd.getPatch().getRightWidth();
        // Instant and without notification, so subclass overrides are not called before their own
        // fields are set.
        setProgress(0f, false, true);

        setSize(this.w, backImg.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void setInterpolate(boolean interpolate) {
        this.interpolate = interpolate;
    }

    public void setProgressBarOffset(float xOffset, float yOffset) {
        progressImg.setPosition(xOffset, yOffset);
        // Takes 2 * xOffset off whatever w currently is, so the fill has equal margins on both
        // sides.
        w = w - xOffset * 2;

        progressImg.setWidth(w);

        onWidthChanged();
    }

    public void setProgress(float value) {
        setProgress(value, true, false);
    }

    public void setProgress(float value, boolean notifyChanged, boolean instant) {
        if (!instant && interpolate) {
            removeAction(changeProgressAction);
            changeProgressAction.reset();
            // Begins at the value currently shown, so a new target during an animation carries on
            // smoothly.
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
        Image image = progressImg;

        // With w 100 and minW 16: progress 0.1 gives 10, below minW, so the width is 16 at scaleX
        // 0.625. Progress 0.5 gives width 50 at scale 1.
        float calcWidth = value * w;
        if (calcWidth < minW) {
            image.setWidth(minW);
            image.setScaleX(calcWidth / minW);
        } else {
            image.setWidth(calcWidth);
            image.setScaleX(1f);
        }

        if (notifyChanged) {
            onProgressChanged();
        }
    }

    protected void onProgressChanged() {}
    protected void onWidthChanged() {}

    private class ChangeProgressAction extends TemporalAction {
        private float begin;
        private float end;

        private HudProgressBar progressBar;

        @Override
        protected void begin() {
            super.begin();
            // The target is only known once the action is attached, so it is fetched here rather
            // than earlier.
            progressBar = (HudProgressBar) getTarget();
        }

        @Override
        protected void update(float percent) {
            float value = begin + (end-begin) * percent;
            // Intermediate values are applied instantly and notify the subclass each frame.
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
