package com.soldatix.common.viewcontroller;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.soldatix.common.lml.CommonLmlParser;
import com.soldatix.common.lml.LmlUtils;
import com.github.czyzby.lml.parser.LmlData;
import com.github.czyzby.lml.parser.LmlView;
import com.github.czyzby.lml.parser.action.ActionContainer;
import com.github.czyzby.lml.parser.action.ActionContainerWrapper;

/**
 * A view controller whose view is built from LML templates. Its @LmlAction methods are registered
 * under {@link #getViewId()} for the controller's whole life, so every template can call them as
 * {@code "<viewId>.<action>"} (a controller such as "Common" exists only for that). In the
 * controller's own templates, parsed with {@link #parseLmlTemplate}, bare action names resolve in
 * the controller first.
 */
public abstract class LmlViewController implements ViewController, LmlView, ActionContainer {
    protected final CommonLmlParser lmlParser;
    protected final Stage stage;
    /** The parser's default skin. */
    protected final Skin skin;
    /** The root view given to initialize; null before that. */
    protected Group sceneRoot;

    public LmlViewController(ViewControllerManager viewControllers, CommonLmlParser lmlParser) {
        this.lmlParser = lmlParser;
        this.stage = viewControllers.getStage();
        this.skin = lmlParser.getData().getDefaultSkin();
        // Every instance of a class shares the id, so the latest one constructed is registered.
        lmlParser.getData().addActionContainer(getViewId(), this);
    }

    @Override
    public void initialize(Group sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    @Override
    public void update(float delta) {
    }

    @Override
    public void dispose() {
        // Removed only while it is still this controller's registration, not a newer instance's.
        LmlData data = lmlParser.getData();
        ActionContainerWrapper registered = data.getActionContainer(getViewId());
        if (registered != null && registered.getActionContainer() == this) {
            data.removeActionContainer(getViewId());
        }
    }

    /**
     * The id of the action container, by default the simple class name, e.g.
     * "ChestPopupViewController".
     */
    @Override
    public String getViewId() {
        return getClass().getSimpleName();
    }

    /**
     * Null, so LML never appends parsed actors to a stage by itself: the controllers place their
     * roots. The stage is in the {@link #stage} field.
     */
    @Override
    public Stage getStage() {
        return null;
    }

    /**
     * Parses a template for this controller and returns its first root. Works before initialize, so
     * item controllers can parse in their constructors. Arguments must be added to the parser data
     * before the call; the @LmlActor fields are bound when it returns.
     */
    protected <T extends Actor> T parseLmlTemplate(FileHandle file) {
        return LmlUtils.parseLmlTemplate(lmlParser, this, false, file);
    }
}
