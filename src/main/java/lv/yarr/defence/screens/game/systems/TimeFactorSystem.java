/*
 * Keeps one multiplier, read through getTimeFactor, that callers can set at once or tween over a
 * duration. The tween is a reusable inner action handed to the action system fetched from the
 * engine when this system is added, and that system drives its update with a progress fraction.
 * Both setters first detach any running tween, so the latest call always wins. Processing is
 * turned off because nothing here needs per-frame work.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.Interpolation;

import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystemInd;
import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

/**
 * Holds a delta-time factor that can be changed instantly or smoothly over time.
 */
public class TimeFactorSystem extends EntitySystem {

    private EntityActionSystem actionSystem;
    private final TimeFactorAction action = new TimeFactorAction();

    private float timeFactor = 1f;

    public TimeFactorSystem() {
        setProcessing(false);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        actionSystem = engine.getSystem(EntityActionSystemInd.class);
    }

    public float getTimeFactor() {
        return timeFactor;
    }

    public void changeTimeFactor(float factor) {
        if (action.isAttached()) {
            actionSystem.removeAction(action);
        }
        this.timeFactor = factor;
    }

    public void changeTimeFactor(float target, float duration) {
        changeTimeFactor(target, duration, Interpolation.linear);
    }

    public void changeTimeFactor(float target, float duration, Interpolation interpolation) {
        if (action.isAttached()) {
            actionSystem.removeAction(action);
        }
        // The tween starts from the current value, so a new tween started mid-way continues
        // without a jump; at 0.5, retargeting to 1 goes from 0.5 to 1.
        action.source = this.timeFactor;
        action.target = target;
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        action.restart();
        actionSystem.addAction(action);
    }

    //region Actions
    private class TimeFactorAction extends TemporalAction {
        float source;
        float target;

        @Override
        protected void update(float percent) {
            // Linear blend between the stored ends; source 1, target 0.2 and percent 0.5 give 1 +
            // (-0.8 * 0.5) = 0.6.
            timeFactor = source + (target - source) * percent;
        }
    }
    //endregion

}
