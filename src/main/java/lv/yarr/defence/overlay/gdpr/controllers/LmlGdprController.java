/*
 * Base class for overlay controllers that build their UI from LML templates. The constructor takes
 * the stage, parser and default skin from the owning overlay and registers the controller as an
 * action container, so templates it parses can call its annotated methods. The lifecycle methods
 * are empty defaults for subclasses to override. The helper methods pass straight through to the
 * overlay for template parsing, sibling-controller lookup, the root view and file resolution.
 */
package lv.yarr.defence.overlay.gdpr.controllers;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.soldatix.common.lml.LmlUtils;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.LmlView;
import com.github.czyzby.lml.parser.action.ActionContainer;

import lv.yarr.defence.overlay.gdpr.GdprOverlay;

public abstract class LmlGdprController implements GdprController, LmlView, ActionContainer {
    protected final GdprOverlay gdprOverlay;
    protected final Stage stage;
    protected final LmlParser lmlParser;
    protected final Skin skin;

    public LmlGdprController(GdprOverlay gdprOverlay) {
        this.gdprOverlay = gdprOverlay;
        this.stage = gdprOverlay.getStage();
        lmlParser = gdprOverlay.getLmlParser();
        // The container id comes from getViewId, the concrete subclass's simple name, for example
        // "OptionsPageController". Because this runs inside the constructor, an override of
        // getViewId that reads subclass fields would see them still unset.
        lmlParser.getData().addActionContainer(getViewId(), this);
        skin = lmlParser.getData().getDefaultSkin();
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getViewId() {
        return getClass().getSimpleName();
    }

    @Override
    public Stage getStage() {
        return null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void update(float delta) {
    }

    protected <T extends Actor> T parseLmlTemplate(FileHandle lmlFile) {
        // This controller is passed as the view, so the template's actions and injected actors
        // bind to this object.
        return LmlUtils.parseLmlTemplate(lmlParser, this, false, lmlFile);
    }

    protected <T extends GdprController> T getController(Class<T> controllerType) {
        return gdprOverlay.getController(controllerType);
    }

    protected Stack getScreenRoot() {
        return gdprOverlay.getRootView();
    }

    public FileHandle resolveFile(String path) {
        return gdprOverlay.resolveFile(path);
    }
}
