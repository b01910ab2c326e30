package com.soldatix.common.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import lv.yarr.defence.Sounds;
import lv.yarr.defence.screens.game.GameContext;

/**
 * Pooled scene2d actions beyond {@link Actions}, meant to be mixed with them, e.g. in a
 * sequence: {@code sequence(origin(Align.center), transform(true), scaleTo(...), transform(false))}.
 */
public class ActionsExt {
    /** Duration of {@link #changeMoney(ChangeMoneyAction.Formatter, double, double)}, in seconds. */
    public static final float DEFAULT_MONEY_CHANGE_DURATION = 1f;
    /** Interpolation of {@link #changeMoney(ChangeMoneyAction.Formatter, double, double)}; the count slows down near the end. */
    public static final Interpolation DEFAULT_MONEY_CHANGE_INTERPOLATION = Interpolation.pow2Out;

    private ActionsExt() {
    }

    /**
     * Switches {@link Group#setTransform(boolean)} on the target and completes at once. Targets
     * that are not groups are left unchanged: they never draw through a group transform anyway.
     */
    public static Action transform(boolean transform) {
        TransformAction action = Actions.action(TransformAction.class);
        action.setTransform(transform);
        return action;
    }

    /**
     * Sets the target's origin from an {@link com.badlogic.gdx.utils.Align} value, using the
     * target's size at the moment the action runs, and completes at once.
     */
    public static Action origin(int align) {
        OriginAction action = Actions.action(OriginAction.class);
        action.setAlign(align);
        return action;
    }

    /**
     * Runs the action one frame later, for example after a layout pass has given the target its
     * size.
     */
    public static PostAction post(Action action) {
        PostAction postAction = Actions.action(PostAction.class);
        postAction.setSkipFrames(1);
        postAction.setAction(action);
        return postAction;
    }

    /**
     * Counts a Label's text from one amount to another over {@link #DEFAULT_MONEY_CHANGE_DURATION}
     * with {@link #DEFAULT_MONEY_CHANGE_INTERPOLATION}. The target must be a Label.
     */
    public static ChangeMoneyAction changeMoney(ChangeMoneyAction.Formatter formatter, double from, double to) {
        return changeMoney(formatter, from, to, DEFAULT_MONEY_CHANGE_DURATION, DEFAULT_MONEY_CHANGE_INTERPOLATION);
    }

    /**
     * Counts a Label's text from one amount to another. The target must be a Label.
     */
    public static ChangeMoneyAction changeMoney(ChangeMoneyAction.Formatter formatter, double from, double to,
                                                float duration, Interpolation interpolation) {
        ChangeMoneyAction action = Actions.action(ChangeMoneyAction.class);
        action.setFormatter(formatter);
        action.setFromAmount(from);
        action.setToAmount(to);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * {@link #changeMoney(ChangeMoneyAction.Formatter, double, double)} that plays the level-complete
     * counter sound each time the shown whole amount changes.
     */
    public static ChangeMoneyAction changeMoneyWithSound(ChangeMoneyAction.Formatter formatter, double from, double to,
                                                         GameContext ctx) {
        ChangeMoneyAction action = changeMoney(formatter, from, to);
        final Sounds sounds = ctx.getSounds();
        action.setChangedCallback(new Runnable() {
            @Override
            public void run() {
                sounds.playCounterOnLevelComplete();
            }
        });
        return action;
    }

    /**
     * Sets {@link Group#setTransform(boolean)} on the target, if it is a group.
     */
    public static class TransformAction extends Action {
        private boolean transform;

        public boolean isTransform() {
            return transform;
        }

        public void setTransform(boolean transform) {
            this.transform = transform;
        }

        @Override
        public boolean act(float delta) {
            Actor target = getTarget();
            if (target instanceof Group) {
                ((Group) target).setTransform(transform);
            }
            return true;
        }

        @Override
        public void reset() {
            super.reset();
            transform = false;
        }
    }

    /**
     * Sets the target's origin from an alignment.
     */
    public static class OriginAction extends Action {
        private int align;

        public int getAlign() {
            return align;
        }

        public void setAlign(int align) {
            this.align = align;
        }

        @Override
        public boolean act(float delta) {
            getTarget().setOrigin(align);
            return true;
        }

        @Override
        public void reset() {
            super.reset();
            align = 0;
        }
    }
}
