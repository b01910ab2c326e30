/*
 * Builds the entity action sequences that animate building tips: appear, full show-and-hide, tap
 * bounce and hide. It also builds a gesture listener whose presence marks an actor as a tip. Each
 * variant that takes a completion action runs it after the rest of the sequence. Each event a tip
 * listener handles also dispatches an event carrying one shared interceptor, through which the
 * world camera can hit-test a pan and emulate a tap on the tip under it.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.InterceptWorldCameraInputHandlingEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.SequenceAction;
import lv.yarr.defence.screens.game.systems.entityactions.actions.actor.ActionsActor;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class BuildingTipUtil {
    /**
     * Removes the old action before adding the new one so they never run together, and returns
     * newAction so the caller can keep it as the current action.
     */
    public static Action removeAndAddNewAction(EntityActionSystem actionS, Entity entity, Action action, Action newAction) {
        actionS.removeAction(entity, action);
        actionS.addAction(entity, newAction);
        return newAction;
    }

    public static Action createTipFullAction() {
        return createTipFullAction(null);
    }

    /**
     * Timeline: snap to scale zero while touchable and visible, grow for 0.2s, hold for 1.5s,
     * shrink for 0.3s, then hide, about 2.0s in total.
     */
    public static Action createTipFullAction(Action onCompleteAction) {
        SequenceAction seq = Actions.sequence(createPreAppearAction(), // pre-appear
                ActionsSpatial.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.sine), // appear
                Actions.delay(1.5f),
                ActionsSpatial.scaleTo(0.0f, 0.0f, 0.3f, Interpolation.sine),
                ActionsDrawable.visible(false));
        if (onCompleteAction != null) seq.addAction(onCompleteAction);
        return seq;
    }

    public static Action createTipOnClickAction() {
        return createTipOnClickAction(null);
    }

    /**
     * Touch is disabled first, which tap() checks through isTouchable, so further taps are ignored
     * during the 0.3s bounce (0.08 + 0.07 + 0.15). The bounce squeezes to 0.85, overshoots to 1.15
     * and collapses to zero.
     */
    public static Action createTipOnClickAction(Action onCompleteAction) {
        SequenceAction seq = Actions.sequence(ActionsActor.touchable(Touchable.disabled),
                ActionsSpatial.scaleTo(0.85f, 0.85f, 0.08f, Interpolation.sineOut),
                ActionsSpatial.scaleTo(1.15f, 1.15f, 0.07f, Interpolation.sineIn),
                ActionsSpatial.scaleTo(0.0f, 0.0f, 0.15f, Interpolation.sine),
                ActionsDrawable.visible(false));
        if (onCompleteAction != null) seq.addAction(onCompleteAction);
        return seq;
    }

    public static Action createTipHideAction() {
        return createTipHideAction(null);
    }

    public static Action createTipHideAction(Action onCompleteAction) {
        SequenceAction seq = Actions.sequence(ActionsActor.touchable(Touchable.disabled),
                ActionsSpatial.scaleTo(0.0f, 0.0f, 0.2f, Interpolation.sine),
                ActionsDrawable.visible(false));
        if (onCompleteAction != null) seq.addAction(onCompleteAction);
        return seq;
    }

    public static Action createTipAppearAction() {
        return Actions.sequence(createPreAppearAction(),
                ActionsSpatial.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.sine));
    }

    /**
     * Instant steps run together so the following scaleTo always grows from zero on a visible,
     * touchable actor.
     */
    private static Action createPreAppearAction() {
        return Actions.parallel(ActionsActor.touchable(Touchable.enabled),
                ActionsDrawable.visible(true),
                ActionsSpatial.scaleTo(0.0f, 0.0f));
    }

    public static EventListener createTipEventListener(GameContext ctx, Runnable action) {
        return new TipEventListener(ctx, action);
    }

    public static boolean isTip(Actor actor) {
        for (EventListener el : actor.getListeners()) {
            if (el instanceof TipEventListener)
                return true;
        }
        return false;
    }

    /**
     * Passes a null event, which tap() accepts without the touchable check; the count of 1 and
     * button 0 mimic a single primary tap.
     */
    public static void emulateTipTap(Actor actor, float x, float y) {
        for (EventListener el : actor.getListeners()) {
            if (el instanceof TipEventListener) {
                ((TipEventListener) el).tap(null, x, y, 1, 0);
            }
        }
    }

    private static class TipEventListener extends ActorGestureListener {

        // Lets a pan over a tip be treated as a tap on it
        private static final WorldCameraSystem.WorldCameraInputInterceptor inputInterceptor = new WorldCameraSystem.WorldCameraInputInterceptor() {
            @Override
            public void onPan(Stage stage, float x, float y) {
                Actor actor = stage.hit(x, y, true);
                if (actor != null && isTip(actor))
                    emulateTipTap(actor, x, y);
            }
        };
        private final Runnable action;
        private final GameContext ctx;

        public TipEventListener(GameContext ctx, Runnable action) {
            this.ctx = ctx;
            this.action = action;
        }

        @Override
        public void tap(InputEvent event, float x, float y, int count, int button) {
            // A null event comes only from emulateTipTap; real taps run the action only while the
            // tip is touchable, which the click and hide sequences turn off.
            if (event == null || event.getListenerActor().isTouchable())
                action.run();
        }

        @Override
        public boolean handle(Event e) {
            // Dispatches before normal gesture handling on every event, so the world camera
            // receives the interceptor.
            InterceptWorldCameraInputHandlingEvent.dispatch(ctx.getEvents(), inputInterceptor);
            return super.handle(e);
        }
    }
}
