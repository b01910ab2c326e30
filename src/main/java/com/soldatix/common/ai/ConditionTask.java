/*
 * Behaviour-tree leaf that finishes in one step, mapping a subclass's check() result to SUCCEEDED
 * or FAILED; copyTo adds nothing because there are no fields.
 */
package com.soldatix.common.ai;

import com.badlogic.gdx.ai.btree.LeafTask;
import com.badlogic.gdx.ai.btree.Task;

public abstract class ConditionTask<E> extends LeafTask<E> {

    @Override
    public Status execute() {
        return check() ? Status.SUCCEEDED : Status.FAILED;
    }

    protected abstract boolean check();

    @Override
    protected Task<E> copyTo(Task<E> task) {
        return task;
    }
}
