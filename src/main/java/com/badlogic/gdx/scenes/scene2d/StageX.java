/*
 * Adds to Stage a way to cancel touch focus for a single listener rather than for all of them.
 * Stage keeps its touch-focus list private, so each constructor reads it by reflection once the
 * parent is built and keeps the reference. cancelTouchFocus then walks that shared list, removing
 * and notifying only the matching entries.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.badlogic.gdx.utils.viewport.Viewport;

public class StageX extends Stage {
    /**
     * This is the same array Stage uses internally, not a copy, so removals here affect the stage
     * directly.
     */
    private final SnapshotArray<TouchFocus> touchFocuses;

    public StageX() {
        super();
        try {
            Field touchFocusesField = ClassReflection.getDeclaredField(Stage.class, "touchFocuses");
            touchFocusesField.setAccessible(true);
            touchFocuses = (SnapshotArray<TouchFocus>) touchFocusesField.get(this);
        } catch (ReflectionException e) {
            // A failed lookup, such as the field not existing, makes construction fail outright.
            throw new RuntimeException(e);
        }
    }

    public StageX(Viewport viewport) {
        super(viewport);

        try {
            Field touchFocusesField = ClassReflection.getDeclaredField(Stage.class, "touchFocuses");
            touchFocusesField.setAccessible(true);
            touchFocuses = (SnapshotArray<TouchFocus>) touchFocusesField.get(this);
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    public StageX(Viewport viewport, Batch batch) {
        super(viewport, batch);

        try {
            Field touchFocusesField = ClassReflection.getDeclaredField(Stage.class, "touchFocuses");
            touchFocusesField.setAccessible(true);
            touchFocuses = (SnapshotArray<TouchFocus>) touchFocusesField.get(this);
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    public void cancelTouchFocus (EventListener listener) {
        InputEvent event = Pools.obtain(InputEvent.class);
        event.setStage(this);
        event.setType(InputEvent.Type.touchUp);
        // These coordinates lie far outside any actor, so the listener sees a release that did not
        // end over its target.
        event.setStageX(-Integer.MAX_VALUE);
        event.setStageY(-Integer.MAX_VALUE);

        // Cancel all current touch focuses for the specified listener, allowing for concurrent modification, and never cancel the same pointer twice.
        SnapshotArray<TouchFocus> touchFocuses = this.touchFocuses;
        // begin gives a snapshot, so a handler that adds or removes focuses does not disturb this
        // loop; end releases it.
        TouchFocus[] focuses = touchFocuses.begin();
        for (int i = 0, n = touchFocuses.size; i < n; i++) {
            TouchFocus focus = focuses[i];
            if (focus.listener != listener) continue;
            // The identity removal returns false if an earlier handler already removed this focus,
            // so each focus is cancelled at most once.
            if (!touchFocuses.removeValue(focus, true)) continue;
            event.setTarget(focus.target);
            event.setListenerActor(focus.listenerActor);
            event.setPointer(focus.pointer);
            event.setButton(focus.button);
            focus.listener.handle(event);
        }

        touchFocuses.end();
        Pools.free(event);
    }
}
