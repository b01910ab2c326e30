/*
 * Static scene2d action presets for the consent overlay and its pages. The overlay shrinks into
 * place while fading in and grows while fading out. Pages slide in from the right and slide out to
 * the left. Each preset clears the actor's running actions first, so a new animation always
 * replaces a half-finished one.
 */
package lv.yarr.defence.overlay.gdpr.controllers.general;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.scene2d.actions.ActionsExt;

import static com.badlogic.gdx.math.Interpolation.exp10Out;
import static com.badlogic.gdx.math.Interpolation.linear;
import static com.badlogic.gdx.math.Interpolation.pow2In;
import static com.badlogic.gdx.math.Interpolation.pow2Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class GdprAnimations {
    /**
     * Horizontal distance a page travels on entry and exit.
     */
    private static final float PAGE_SHIFT_X = 1000f;

    public static void showOverlay(Actor actor) {
        // Start fully transparent and at 125% size so that the action below animates down to full
        // opacity and 100% size.
        actor.getColor().a = 0f;
        actor.setScale(1.25f);
        actor.clearActions();
        // Scaling is centred on the actor and wrapped between transform(true) and
        // transform(false), so the transform setting is on only while the 0.25-second scale and
        // fade run.
        actor.addAction(sequence(
                ActionsExt.transform(true),
                ActionsExt.origin(Align.center),
                parallel(
                        scaleTo(1f, 1f, 0.25f, pow2Out),
                        fadeIn(0.25f)
                ),
                ActionsExt.transform(false)
        ));
    }

    /**
     * Reverses showOverlay, growing back to 125% while fading out. onComplete runs only after the
     * 0.25-second tween ends, and the actor is not removed here.
     */
    public static void hideOverlay(Actor actor, Runnable onComplete) {
        actor.clearActions();
        actor.addAction(sequence(
                ActionsExt.transform(true),
                ActionsExt.origin(Align.center),
                parallel(
                        scaleTo(1.25f, 1.25f, 0.25f, pow2In),
                        fadeOut(0.25f)
                ),
                Actions.run(onComplete)
        ));
    }

    public static void showPage(Actor actor) {
        // The page is hidden, transparent and untouchable until the slide finishes, so taps cannot
        // reach it mid-animation.
        actor.setVisible(false);
        actor.getColor().a = 0f;
        actor.setTouchable(Touchable.disabled);
        actor.clearActions();
        // The page jumps 1000 units right, then eases back to its laid-out x over 0.25 s, for
        // example from x=1000 to x=0, and only then becomes touchable.
        actor.addAction(sequence(
                visible(true),
                moveBy(PAGE_SHIFT_X, 0f),
                parallel(
                        moveBy(-PAGE_SHIFT_X, 0f, 0.25f, exp10Out),
                        fadeIn(0.25f)
                ),
                touchable(Touchable.enabled)
        ));
    }

    public static void hidePage(Actor actor) {
        actor.clearActions();
        // Slides 1000 units left while fading, then removeActor detaches it from its parent, so
        // callers need not remove the page themselves.
        actor.addAction(sequence(
                parallel(
                        moveBy(-PAGE_SHIFT_X, 0f, 0.25f, linear),
                        fadeOut(0.25f)
                ),
                removeActor()
        ));
    }

}
