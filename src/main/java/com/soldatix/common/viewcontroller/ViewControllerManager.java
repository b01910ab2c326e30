package com.soldatix.common.viewcontroller;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Registry of the view controllers of one stage, looked up by class. It drives their life cycle:
 * onViewCreated initializes them with the root view, update and dispose are forwarded in the order
 * they were added, so the HUD parts are gone before the popups added after them close on dispose.
 */
public class ViewControllerManager implements Disposable {
    private final Stage stage;
    private final Array<ViewController> controllers = new Array<>();
    private final ObjectMap<Class<?>, ViewController> controllersByClass = new ObjectMap<>();
    /** Null until onViewCreated; controllers added afterwards are initialized at once. */
    private Group viewRoot;

    public ViewControllerManager(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * For two controllers of the same class, get returns the first one added; both are updated
     * and disposed.
     */
    public void add(ViewController controller) {
        controllers.add(controller);
        if (!controllersByClass.containsKey(controller.getClass())) {
            controllersByClass.put(controller.getClass(), controller);
        }
        if (viewRoot != null) {
            controller.initialize(viewRoot);
        }
    }

    /**
     * Looks the controller up by its exact class first, then by subclass. Returns null if none was
     * added.
     */
    @SuppressWarnings("unchecked")
    public <T extends ViewController> T get(Class<T> controllerClass) {
        ViewController controller = controllersByClass.get(controllerClass);
        if (controller == null) {
            for (int i = 0; i < controllers.size; i++) {
                if (controllerClass.isInstance(controllers.get(i))) {
                    return (T) controllers.get(i);
                }
            }
        }
        return (T) controller;
    }

    /**
     * Initializes every controller with the root view. A controller added by another one's
     * initialize is initialized by this loop too.
     */
    public void onViewCreated(Group root) {
        for (int i = 0; i < controllers.size; i++) {
            controllers.get(i).initialize(root);
        }
        viewRoot = root;
    }

    public void update(float delta) {
        for (int i = 0; i < controllers.size; i++) {
            controllers.get(i).update(delta);
        }
    }

    @Override
    public void dispose() {
        for (int i = 0; i < controllers.size; i++) {
            controllers.get(i).dispose();
        }
        controllers.clear();
        controllersByClass.clear();
        viewRoot = null;
    }
}
