package com.soldatix.common.statequeue;

/**
 * One state of a {@link StateQueueManager}. The manager begins it when it becomes current and
 * ends it when the queue moves on or restarts. A node signals that it is done by calling
 * finishCurrentState(this) on its manager.
 */
public abstract class StateQueueNode {

    public abstract void beginState(StateQueueManager<?> manager);

    public abstract void endState(StateQueueManager<?> manager);
}
