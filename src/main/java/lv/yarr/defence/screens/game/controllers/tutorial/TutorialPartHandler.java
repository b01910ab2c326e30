/*
 * Base for tutorial steps: a subclass is built with its TutorialPart and a Listener, sets itself
 * up in init, may act on update(delta) ticks, and calls completed to report back to the listener;
 * subclasses set the started flag themselves through setStarted.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

public abstract class TutorialPartHandler {

    private final Listener listener;
    private final TutorialPart part;

    private boolean isStarted;

    public TutorialPartHandler(TutorialPart part, Listener listener) {
        this.part = part;
        this.listener = listener;
    }

    public TutorialPart getPart() {
        return part;
    }

    protected void completed() {
        listener.partCompleted(this);
    }

    public void setStarted() {
        this.isStarted = true;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public abstract void init();
    public void update(float delta) { }
    public abstract void dispose();

    public interface Listener {
        void partCompleted(TutorialPartHandler handler);
    }
}
