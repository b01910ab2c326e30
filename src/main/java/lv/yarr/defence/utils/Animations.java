/*
 * Builds reusable scene2d actions for UI effects: a quick scale pulse that springs back, played
 * once or looped after a delay; the same pulse repeated with growing pauses; an endless rotation;
 * and alpha or colour highlights. The pump and bouncing builders share one recipe: a short rise
 * from the start scale, then a longer settle back to it. The bouncing builder gets its pause for
 * each pass through createDelegateAction, whose provider is asked once at creation and again on
 * every restart.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.github.czyzby.kiwi.util.gdx.asset.lazy.provider.ObjectProvider;

public class Animations {
    /**
     * Pause in seconds before each bounce, used in order, one per repeat pass.
     */
    private static final Array<Float> BOUNCING_INTERVALS = Array.with(1f, 3f, 10f, 15f, 30f);

    private Animations() {}

    public static Action createSinglePumpAnimation(final float interval) {
        return createPumpAnimation(1f, 1f, 0.7f, 2f, interval, true);
    }

    public static Action createPumpAnimation(final float interval) {
        return createPumpAnimation(1f, 1f, 0.7f, 2f, interval, false);
    }

    public static Action createPumpAnimation(final float startScaleX, final float startScaleY, final float scaleAmount, final float scaleDuration, final float firstDelay, final boolean single) {
        // The peak is the start scale plus a fifth of scaleAmount times it: with the defaults, 0.7
        // gives 0.14, so the scale goes from 1 to 1.14 and back.
        final float scale = scaleAmount * 0.2f;

        final TemporalAction inAction = Actions.scaleTo(startScaleX * scale + startScaleX, scale * startScaleY + startScaleY);
        // The rise takes 5% of scaleDuration and the settle 60%, e.g. 0.1 s and 1.2 s for a
        // duration of 2.
        inAction.setDuration(scaleDuration * 0.05f);
        inAction.setInterpolation(Tweens.Easings.easeInQuad);

        final TemporalAction outAction = Actions.scaleTo(startScaleX, startScaleY);
        outAction.setDuration(scaleDuration * 0.6f);
        outAction.setInterpolation(Tweens.Easings.easeOutElastic);

        // firstDelay runs only once; in the looped form the pulses then follow each other back to
        // back with no gap.
        if (single) {
            return Actions.delay(firstDelay, Actions.sequence(inAction, outAction));
        } else {
            return Actions.delay(firstDelay, Actions.forever(Actions.sequence(inAction, outAction)));
        }
    }

    public static Action createBouncingAnimation() {
        return createBouncingAnimation(1f, 1f, 0.7f, 1.5f, BOUNCING_INTERVALS);
    }

    public static Action createBouncingAnimation(final float startScaleX, final float startScaleY, final float scaleAmount, final float scaleDuration, final Array<Float> delayInterval) {
        final float scale = scaleAmount * 0.2f;

        final TemporalAction inAction = Actions.scaleTo(startScaleX * scale + startScaleX, scale * startScaleY + startScaleY);
        inAction.setDuration(scaleDuration * 0.05f);
        inAction.setInterpolation(Tweens.Easings.easeInQuad);

        final TemporalAction outAction = Actions.scaleTo(startScaleX, startScaleY);
        outAction.setDuration(scaleDuration * 0.6f);
        outAction.setInterpolation(Tweens.Easings.easeOutElastic);

        // The provider keeps its own index, so each restart of the sequence pulls the next pause:
        // 1, 3, 10, 15, then 30 s with the defaults; past the end it yields null.
        final Action delayedScale = createDelegateAction(new ObjectProvider<Action>() {
            int index = 0;

            @Override
            public Action provide() {
                if (index < delayInterval.size) {
                    final Action result = Actions.delay(delayInterval.get(index));
                    index++;
                    return result;
                } else {
                    return null;
                }
            }
        });

        // The repeat count equals the list size, so each pass uses up exactly one pause.
        return Actions.repeat(
                delayInterval.size,
                Actions.sequence(delayedScale, inAction, outAction)
        );
    }

    public static Action createDelegateAction(final ObjectProvider<Action> provider) {
        return new DelegateAction() {
            // Asked once at creation, so the first run already has a delegate without needing a
            // restart.
            private Action action = provider.provide();

            @Override
            public void restart() {
                super.restart();
                action = provider.provide();
            }

            @Override
            protected boolean delegate(float delta) {
                // With no delegate this reports not finished, so the action does not complete on
                // its own.
                if (action != null) {
                    return action.act(delta);
                }
                return false;
            }
        };
    }

    public static Action getRotationAnimation() {
        // One full turn per second, with no end.
        return Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360f, 1f));
    }

    public static Action getHighlightAnimation(final float duration) {
        return Actions.parallel(
                Actions.color(Color.LIGHT_GRAY, duration),
                Actions.alpha(0.9f, duration));
    }

    /**
     * Fades alpha to c2 and then back to c1, half a second each with sine easing, forever; the
     * parallel wraps only this one loop.
     */
    public static Action getRedHighlightAnimation(final float c1, final float c2) {
        return Actions.parallel(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(c2, 0.5f, Interpolation.sine),
                                Actions.alpha(c1, 0.5f, Interpolation.sine)
                        )
                )
        );
    }
}
