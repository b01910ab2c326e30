/*
 * Holds one list of entries, each a processor with the priority it was added at, kept sorted so
 * that every event method simply walks it from the front. Adding a processor first removes any
 * earlier entry for it, then inserts by priority. The maxPointers field is shared state read only
 * by the touch methods, which reject high pointer indices before any processor sees them. Key,
 * mouse-move and scroll events ignore it.
 */
package com.soldatix.common;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Passes each input event to its processors from the highest priority to the lowest, stopping at
 * the first one that handles it (returns true). Processors of equal priority get events in the
 * order they were added. Processors may be added or removed while an event is being passed on;
 * the change applies from the next event.
 */
public class PrioritizedInputMultiplexer implements InputProcessor {

    /**
     * Used when no priority is given; processors added with a higher value receive events before
     * these, those with a negative value after.
     */
    public static final int DEFAULT_PRIORITY = 0;

    /**
     * Ordered, so insert and removeIndex keep the priority sequence; begin and end give each event
     * a stable snapshot to iterate.
     */
    private final SnapshotArray<Entry> entries = new SnapshotArray<>(true, 8);
    /** Touch events of this pointer index or higher are ignored. */
    private int maxPointers = Integer.MAX_VALUE;

    public void addProcessor(InputProcessor processor) {
        addProcessor(processor, DEFAULT_PRIORITY);
    }

    /**
     * A processor is held once: adding one that is already here moves it to the new priority.
     */
    public void addProcessor(InputProcessor processor, int priority) {
        if (processor == null) throw new NullPointerException("processor cannot be null");
        // Without this, re-adding a processor would leave two entries and it could receive one
        // event twice.
        removeProcessor(processor);

        // Placed after every entry of the same or a higher priority.
        int index = 0;
        // Scans from the front and stops at the first lower priority; with priorities [5, 0, 0],
        // adding 0 lands at index 3 and adding 3 at index 1.
        while (index < entries.size && entries.get(index).priority >= priority) {
            index++;
        }
        entries.insert(index, new Entry(processor, priority));
    }

    public void removeProcessor(InputProcessor processor) {
        // Compares by identity and stops at the first match, which is enough because addProcessor
        // keeps each processor at most once.
        for (int i = 0; i < entries.size; i++) {
            if (entries.get(i).processor == processor) {
                entries.removeIndex(i);
                return;
            }
        }
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Limits touches to pointers 0 .. maxPointers - 1, e.g. 1 passes on only the first finger.
     */
    public void setMaxPointers(int maxPointers) {
        // Not checked: since pointer indices start at 0, a value of 0 or less blocks every touch
        // event.
        this.maxPointers = maxPointers;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The snapshot and the captured size n stay fixed while processors change the list; the
        // finally makes end run even if a processor throws, so later edits are not stuck on a
        // copy.
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.keyDown(keycode)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.keyUp(keycode)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.keyTyped(character)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Rejected pointers report unhandled, so whoever feeds this multiplexer may pass the event
        // elsewhere.
        if (pointer >= maxPointers) return false;
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.touchDown(screenX, screenY, pointer, button)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer >= maxPointers) return false;
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.touchUp(screenX, screenY, pointer, button)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        if (pointer >= maxPointers) return false;
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.touchCancelled(screenX, screenY, pointer, button)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer >= maxPointers) return false;
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.touchDragged(screenX, screenY, pointer)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.mouseMoved(screenX, screenY)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        Object[] items = entries.begin();
        try {
            for (int i = 0, n = entries.size; i < n; i++) {
                if (((Entry) items[i]).processor.scrolled(amountX, amountY)) return true;
            }
        } finally {
            entries.end();
        }
        return false;
    }

    /**
     * Priority is fixed once stored; changing it means adding the processor again, which replaces
     * the entry.
     */
    private static class Entry {
        final InputProcessor processor;
        final int priority;

        Entry(InputProcessor processor, int priority) {
            this.processor = processor;
            this.priority = priority;
        }
    }
}
