package com.soldatix.common;

import com.badlogic.gdx.utils.ObjectIntMap;

/**
 * A pause that any number of holders can hold at once, each under its own tag. Holds are counted
 * per tag, so every holdPause needs its own releasePause with the same tag. The pause is active
 * while any tag still holds it.
 */
public class PauseManager {

    private final ObjectIntMap<String> holds = new ObjectIntMap<>();

    public void holdPause(String holderTag) {
        holds.getAndIncrement(holderTag, 0, 1);
    }

    /** Drops one hold of the tag. Releasing a tag that holds nothing does nothing. */
    public void releasePause(String holderTag) {
        int count = holds.get(holderTag, 0);
        if (count <= 1) {
            holds.remove(holderTag, 0);
        } else {
            holds.put(holderTag, count - 1);
        }
    }

    /** Drops every hold of every tag. */
    public void releaseAll() {
        holds.clear();
    }

    public boolean isPauseActive() {
        return holds.size > 0;
    }

    /** Returns the delta to advance by: 0 while the pause is active, the given delta otherwise. */
    public float affect(float delta) {
        return isPauseActive() ? 0f : delta;
    }
}
