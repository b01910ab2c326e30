/*
 * Runs a list of nodes one at a time, ordered by the priority each was added with. start begins
 * the first node, and each finishCurrentState ends the current node and begins the next one. After
 * the last node the index returns to EMPTY_INDEX. restart ends the running node and starts again
 * from index 0. A listener is told of every switch with the previous and new indices.
 */
package com.soldatix.common.statequeue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.PrioritizedArray;

public class StateQueueManager<T extends StateQueueNode> implements Pool.Poolable {
    public static final int EMPTY_INDEX = -1;

    private static final String TAG = "StateQueueManager";

    public interface Listener<T extends StateQueueNode> {
        void onStateChanged(StateQueueManager<T> queueManager, boolean restarted, int prevStateIdx, int newStateIdx);
    }

    private final PrioritizedArray<T> stateNodes = new PrioritizedArray<T>();

    /**
     * Index into stateNodes of the running node, or EMPTY_INDEX when idle or finished.
     */
    private int currentStateIdx = EMPTY_INDEX;
    private Listener<T> listener;

    public StateQueueManager() {
    }

    @Override
    public void reset() {
        stateNodes.clear();
        currentStateIdx = EMPTY_INDEX;
        listener = null;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void addStateNode(T node, int priority) {
        // Inserting by priority can shift positions, so the running node is fetched first and its
        // index is looked up again after the insert.
        T currentState = currentStateIdx != EMPTY_INDEX ? stateNodes.get(currentStateIdx) : null;
        stateNodes.add(node, priority);

        if (currentState != null) {
            currentStateIdx = stateNodes.indexOf(currentState);
        }
    }

    public void addStateNode(T node) {
        addStateNode(node, 0);
    }

    public T getState(int index) {
        return stateNodes.get(index);
    }

    public T getCurrentState() {
        if (currentStateIdx == EMPTY_INDEX) return null;

        return stateNodes.get(currentStateIdx);
    }

    public void start() {
        if (currentStateIdx != EMPTY_INDEX) {
            throw new IllegalStateException("The queue is already running.");
        }
        // On an empty queue this finds no next node and only notifies the listener with both
        // indices as EMPTY_INDEX.
        switchToNextState();
    }

    public void restart() {
        if (currentStateIdx != EMPTY_INDEX) {
            T currentState = getState(currentStateIdx);
            finishNodeInternal(currentState);

            int prevStateIndx = currentStateIdx;
            // Clearing the index makes the following switch begin at index 0.
            currentStateIdx = EMPTY_INDEX;
            if (listener != null) {
                listener.onStateChanged(this, true, prevStateIndx, currentStateIdx);
            }
        }

        switchToNextState();
    }

    public void finishCurrentState(T node) {
        if (getCurrentState() != node) {
            // A stale or foreign node is only logged, and the queue stays unchanged.
            Gdx.app.error(TAG, node.getClass().getSimpleName() + " is not a current action node", new IllegalStateException());
            return;
        }

        switchToNextState();
    }

    protected void switchToNextState() {
        int prevStateIdx = currentStateIdx;

        int nextStateIdx = currentStateIdx + 1;
        // For example, with 3 nodes and current index 2, the next index 3 is out of range. Node 2
        // is ended and the listener gets 2 and EMPTY_INDEX.
        if (nextStateIdx >= stateNodes.size()) {
            nextStateIdx = EMPTY_INDEX;
        }

        if (currentStateIdx != EMPTY_INDEX) {
            T currentState = getState(currentStateIdx);
            // The node is ended while it is still current, because finishNodeInternal checks this.
            finishNodeInternal(currentState);
            currentStateIdx = EMPTY_INDEX;
        }

        if (nextStateIdx != EMPTY_INDEX) {
            // The index is set before beginState, because beginNodeInternal requires the node to
            // already be current.
            currentStateIdx = nextStateIdx;
            T actionNode = getState(nextStateIdx);
            beginNodeInternal(actionNode);
        }

        if (listener != null) {
            listener.onStateChanged(this, false, prevStateIdx, nextStateIdx);
        }
    }

    protected void finishNodeInternal(T node) {
        T currentState = getCurrentState();
        if (node != currentState) {
            throw new IllegalStateException("The node is not a current node.");
        }

        currentState.endState(this);
    }

    protected void beginNodeInternal(T node) {
        T currentState = getCurrentState();
        if (node != currentState) {
            throw new IllegalStateException("The node is not a current node.");
        }

        currentState.beginState(this);
    }

}
