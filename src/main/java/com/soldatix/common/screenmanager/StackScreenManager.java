package com.soldatix.common.screenmanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * Keeps screens on a stack; only the top one is current. The current screen alone is rendered and
 * gets pause and resume. Screens below it are hidden until they are on top again.
 * <p>
 * A screen entering goes through create, show and then resize with the last size this manager was
 * given (none before the first resize). A screen leaving goes through hide and then dispose.
 * <p>
 * The bottom screen is never popped: closing it (the back key on the root screen) exits the
 * application, and the application's own pause and dispose then reach it as usual, so it can save
 * its state on the way out.
 */
public class StackScreenManager implements ScreenManager<Screen> {

    private final Array<Screen> screens = new Array<>(true, 4);

    private boolean sizeKnown;
    private int width, height;

    /** Replaces the current screen, which is disposed. Same as showScreen(screen, false). */
    @Override
    public void showScreen(Screen screen) {
        showScreen(screen, false);
    }

    /**
     * @param keepCurrent true puts the screen on top of the current one, which is hidden and comes
     *                    back when the new one closes; false replaces the current one, which is
     *                    hidden and disposed.
     */
    public void showScreen(Screen screen, boolean keepCurrent) {
        if (screen == null) throw new NullPointerException("screen cannot be null");
        if (screens.contains(screen, true)) {
            throw new IllegalArgumentException("The screen is already in the stack: " + screen);
        }

        Screen current = getCurrentScreen();
        if (current != null) {
            current.hide();
            if (!keepCurrent) {
                screens.pop();
                current.dispose();
            }
        }

        screens.add(screen);
        screen.create(this);
        screen.show();
        if (sizeKnown) {
            screen.resize(width, height);
        }
    }

    /**
     * Hides and disposes the current screen, then shows the one below. When the current screen is
     * the only one, the application exits instead.
     */
    @Override
    public void closeCurrentScreen() {
        if (screens.size == 0) return;
        if (screens.size == 1) {
            Gdx.app.exit();
            return;
        }

        Screen closed = screens.pop();
        closed.hide();
        closed.dispose();

        Screen current = screens.peek();
        current.show();
        if (sizeKnown) {
            current.resize(width, height);
        }
    }

    /** The top screen, or null when the stack is empty. */
    public Screen getCurrentScreen() {
        return screens.size > 0 ? screens.peek() : null;
    }

    public void render(float delta) {
        Screen current = getCurrentScreen();
        if (current != null) {
            current.render(delta);
        }
    }

    /** Resizes the current screen and remembers the size for screens shown later. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.sizeKnown = true;

        Screen current = getCurrentScreen();
        if (current != null) {
            current.resize(width, height);
        }
    }

    public void pause() {
        Screen current = getCurrentScreen();
        if (current != null) {
            current.pause();
        }
    }

    public void resume() {
        Screen current = getCurrentScreen();
        if (current != null) {
            current.resume();
        }
    }

    /** Hides the current screen, then disposes every screen from the top down and empties the stack. */
    public void dispose() {
        Screen current = getCurrentScreen();
        if (current != null) {
            current.hide();
        }
        for (int i = screens.size - 1; i >= 0; i--) {
            screens.get(i).dispose();
        }
        screens.clear();
    }
}
