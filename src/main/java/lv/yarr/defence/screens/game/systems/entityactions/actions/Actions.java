/*
 * Static factories that build actions from the libGDX Pools registry. action() obtains an instance
 * from the pool for its class and stores that pool on it. When the system later calls
 * removedFromSystem, the instance is freed back to that same pool. Every other method configures
 * one kind of action. Composites take already built children, so a nested call such as
 * sequence(delay(1), run(r)) builds a whole tree from pooled pieces.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class Actions {

    /**
     * Pools.get creates the pool for a class on first request and reuses it afterwards; the class
     * needs a no-argument constructor for the pool to build instances.
     */
    public static <T extends Action> T action (Class<T> type) {
        Pool pool = Pools.get(type);
        Action action = (Action) pool.obtain();
        // Recording the pool is what lets removedFromSystem free this instance; an action built
        // with new has no pool and is never freed.
        action.setPool(pool);
        // Unchecked cast, which holds because the pool for type only yields instances of type.
        return (T)action;
    }

    // Actions

    public static RemoveEntityAction removeEntity(Engine engine) {
        // The engine is stored on the action because its act removes the bound entity from that
        // engine.
        RemoveEntityAction action = action(RemoveEntityAction.class);
        action.setEngine(engine);
        return action;
    }

    public static DelayAction delay (float duration) {
        DelayAction action = action(DelayAction.class);
        action.setDuration(duration);
        return action;
    }

    public static DelayAction delay (float duration, Action delayedAction) {
        DelayAction action = action(DelayAction.class);
        action.setDuration(duration);
        action.setAction(delayedAction);
        return action;
    }

    public static RunnableAction run (Runnable runnable) {
        RunnableAction action = action(RunnableAction.class);
        action.setRunnable(runnable);
        return action;
    }

    public static RepeatAction repeat (int count, Action repeatedAction) {
        RepeatAction action = action(RepeatAction.class);
        action.setCount(count);
        action.setAction(repeatedAction);
        return action;
    }

    public static RepeatAction forever (Action repeatedAction) {
        RepeatAction action = action(RepeatAction.class);
        // Differs from repeat only in passing a count of -1.
        action.setCount(-1);
        action.setAction(repeatedAction);
        return action;
    }

    /**
     * Wraps action so that, once it has reported completion, further ticks return true without
     * calling it again.
     */
    public static OnePassAction onePass(Action action) {
        OnePassAction act = action(OnePassAction.class);
        act.setAction(action);
        return act;
    }

    /**
     * The target is set here because TargetEntityAction.addedToSystem throws if none was set; the
     * inner action still has to be assigned with setAction.
     */
    public static TargetEntityAction target(Entity entity) {
        TargetEntityAction action = action(TargetEntityAction.class);
        action.setTargetEntity(entity);
        return action;
    }

    /**
     * With one frame, the first delegate call of the returned PostAction only counts down, and the
     * inner action first acts on the second call.
     */
    public static PostAction post(Action action) {
        return PostAction.create(1, action);
    }

    public static PostAction post(int frames, Action action) {
        return PostAction.create(frames, action);
    }

    // Composite

    public static SequenceAction sequence(Action action) {
        SequenceAction sequence = action(SequenceAction.class);
        sequence.addAction(action);
        return sequence;
    }

    /**
     * Unlike the varargs form, the fixed-arity overloads allocate no argument array.
     */
    public static SequenceAction sequence(Action action1, Action action2) {
        SequenceAction sequence = action(SequenceAction.class);
        sequence.addAction(action1);
        sequence.addAction(action2);
        return sequence;
    }

    public static SequenceAction sequence(Action action1, Action action2, Action action3) {
        SequenceAction sequence = action(SequenceAction.class);
        sequence.addAction(action1);
        sequence.addAction(action2);
        sequence.addAction(action3);
        return sequence;
    }

    public static SequenceAction sequence(Action action1, Action action2, Action action3, Action action4) {
        SequenceAction sequence = action(SequenceAction.class);
        sequence.addAction(action1);
        sequence.addAction(action2);
        sequence.addAction(action3);
        sequence.addAction(action4);
        return sequence;
    }

    public static SequenceAction sequence(Action action1, Action action2, Action action3, Action action4, Action action5) {
        SequenceAction sequence = action(SequenceAction.class);
        sequence.addAction(action1);
        sequence.addAction(action2);
        sequence.addAction(action3);
        sequence.addAction(action4);
        sequence.addAction(action5);
        return sequence;
    }

    public static SequenceAction sequence(Action... actions) {
        SequenceAction action = action(SequenceAction.class);
        for (Action a : actions) action.addAction(a);
        return action;
    }

    /**
     * An empty sequence reports completion on its first act, because index 0 is already past the
     * end.
     */
    public static SequenceAction sequence() {
        return action(SequenceAction.class);
    }

    public static ParallelAction parallel(Action action) {
        ParallelAction parallel = action(ParallelAction.class);
        parallel.addAction(action);
        return parallel;
    }

    public static ParallelAction parallel(Action action1, Action action2) {
        ParallelAction parallel = action(ParallelAction.class);
        parallel.addAction(action1);
        parallel.addAction(action2);
        return parallel;
    }

    public static ParallelAction parallel(Action action1, Action action2, Action action3) {
        ParallelAction parallel = action(ParallelAction.class);
        parallel.addAction(action1);
        parallel.addAction(action2);
        parallel.addAction(action3);
        return parallel;
    }

    public static ParallelAction parallel(Action action1, Action action2, Action action3, Action action4) {
        ParallelAction parallel = action(ParallelAction.class);
        parallel.addAction(action1);
        parallel.addAction(action2);
        parallel.addAction(action3);
        parallel.addAction(action4);
        return parallel;
    }

    public static ParallelAction parallel(Action action1, Action action2, Action action3, Action action4, Action action5) {
        ParallelAction parallel = action(ParallelAction.class);
        parallel.addAction(action1);
        parallel.addAction(action2);
        parallel.addAction(action3);
        parallel.addAction(action4);
        parallel.addAction(action5);
        return parallel;
    }

    public static ParallelAction parallel(Action... actions) {
        ParallelAction action = action(ParallelAction.class);
        for (Action a : actions) action.addAction(a);
        return action;
    }

    public static ParallelAction parallel() {
        return action(ParallelAction.class);
    }
}
