/*
 * Runs the consent overlay as its own screen, with its own batch, stage and viewport, a UI parsed
 * from LML templates, and page controllers that share one model. The constructor loads resources,
 * parses the templates, initializes the controllers, starts the show animation and holds the app
 * pause. show and hide attach the stage to the shared input multiplexer and detach it again.
 * Closing releases the pause and plays the hide animation, then on a later frame asks the manager
 * to remove the overlay and reports the model to the listener, so setOverlayManager must be called
 * before any close action runs.
 */
package lv.yarr.defence.overlay.gdpr;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.soldatix.common.CommonUtils;
import com.soldatix.common.PrioritizedInputMultiplexer;
import com.soldatix.common.lml.CommonLmlParser;
import com.soldatix.common.lml.CommonLmlParserBuilder;
import com.soldatix.common.lml.EmptyActorConsumer;
import com.soldatix.common.lml.LmlUtils;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.parser.LmlView;
import com.github.czyzby.lml.parser.action.ActionContainer;

import java.util.Locale;

import lv.yarr.defence.App;
import lv.yarr.defence.overlay.DefenceOverlayManager;
import lv.yarr.defence.overlay.gdpr.controllers.GdprController;
import lv.yarr.defence.overlay.gdpr.controllers.general.GdprAnimations;
import lv.yarr.defence.overlay.gdpr.controllers.general.IntroPageController;
import lv.yarr.defence.overlay.gdpr.controllers.general.OptionsPageController;
import lv.yarr.defence.overlay.gdpr.controllers.general.OverviewPageController;
import lv.yarr.defence.overlay.gdpr.controllers.general.PageManagerController;
import lv.yarr.defence.overlay.gdpr.lml.GdprOverlayLmlSyntax;

public class GdprOverlay extends ScreenAdapter implements LmlView, ActionContainer {

    private static final String TAG = GdprOverlay.class.getSimpleName();

    private static final float BIG_SCREEN_THRESHOLD = 6;

    private final PrioritizedInputMultiplexer inputMultiplexer;
    private final GdprOverlayModel model;
    private final GdprResources resources;
    private final SpriteBatch batch;
    private final ExtendViewport viewport;
    private final Stage stage;
    private final CommonLmlParser lmlParser;
    private final Stack rootView;

    private DefenceOverlayManager overlayManager;
    /**
     * Keyed by each controller's concrete class, so registering a second controller of the same
     * class replaces the first.
     */
    private final ArrayMap<Class<? extends GdprController>, GdprController> controllers = new ArrayMap<>();

    private GdprOverlayListener listener;

    /**
     * Set by the first closeOverlay call and never cleared, so any later close action is ignored.
     */
    private boolean overlayClosing = false;

    public GdprOverlay(PrioritizedInputMultiplexer inputMultiplexer, GdprOverlayParams params) {
        this.inputMultiplexer = inputMultiplexer;
        model = new GdprOverlayModel(params);

        boolean bigScreen = CommonUtils.getScreenSize() > BIG_SCREEN_THRESHOLD;

        resources = new GdprResources();
        batch = new SpriteBatch();
        viewport = new ExtendViewport(0f, 0f);
        stage = new Stage(viewport, batch);
        stage.addListener(new StageDebugInputListener());
        // Runs before the templates are parsed, so the viewport already has its minimum world size
        // and the screen dimensions.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // This object is registered as the action container under its view id, so LML actions such
        // as closeOverlay resolve to its annotated methods.
        lmlParser = (CommonLmlParser) new CommonLmlParserBuilder().syntax(new GdprOverlayLmlSyntax())
                .skin(resources.skin)
                .i18nBundle(I18NBundle.createBundle(resolveFile("i18n/main"), Locale.US))
                .actions(getViewId(), this)
                .action(":empty", new EmptyActorConsumer())
                .build();
        // Controllers are registered before any template is parsed, but initialized only after the
        // root view is on the stage.
        registerController(new IntroPageController(this));
        registerController(new OverviewPageController(this));
        registerController(new OptionsPageController(this));
        registerController(new PageManagerController(this, params));

        // Parsed only for its effect on the parser, before root.lml; the returned actors are
        // discarded.
        lmlParser.parseTemplate(resolveFile("lml/commons.lml"));

        rootView = (Stack) LmlUtils.parseLmlTemplate(lmlParser, Void.class, false,  resolveFile("lml/root.lml"));
        stage.addActor(rootView);

        for (int i = 0; i < controllers.size; i++) {
            controllers.getValueAt(i).initialize();
        }

        GdprAnimations.showOverlay(rootView);

        // Held under TAG and released at the start of closeOverlay, so the pause lasts from
        // construction until closing begins.
        App.inst().getPauseManager().holdPause(TAG);
    }

    @Override
    public void show() {
        super.show();
        // The stage gets priority 1000 on the multiplexer shared with the manager; hide removes it
        // again.
        inputMultiplexer.addProcessor(stage, 1000);
    }

    @Override
    public void hide() {
        super.hide();
        inputMultiplexer.removeProcessor(stage);
    }

    @Override
    public void dispose() {
        super.dispose();
        resources.dispose();
        stage.dispose();
        batch.dispose();
    }
    @Override
    public void render(float delta) {
        super.render(delta);
        // Caps the step at one thirtieth of a second, e.g. a 0.5 s frame after resuming advances
        // the stage by only about 0.033 s.
        delta = Math.min(delta, 1f / 30f);

        viewport.apply(true);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Example: a getScreenSize() above 6 gives a minimum world of 1440 by 1920, otherwise 1080
        // by 1440; the extend viewport then grows one axis to match the aspect ratio.
        boolean bigScreen = CommonUtils.getScreenSize() > BIG_SCREEN_THRESHOLD;
        viewport.setMinWorldWidth(bigScreen ? 1440 : 1080);
        viewport.setMinWorldHeight(bigScreen ? 1920 : 1440);
        viewport.update(width, height, true);
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public String getViewId() {
        return getClass().getSimpleName();
    }

    @LmlAction
    public void acceptEverythingAndClose() {
        model.allowEverything();
        closeOverlay();
    }

    @LmlAction
    public void closeOverlay() {
        if (overlayClosing) {
            return;
        }
        overlayClosing = true;

        App.inst().getPauseManager().releasePause(TAG);

        // Touch is disabled so nothing in the view reacts while the hide animation plays.
        rootView.setTouchable(Touchable.disabled);
        GdprAnimations.hideOverlay(rootView, new Runnable() {
            @Override
            public void run() {
                // Deferred with postRunnable, so removal and disposal happen on a later frame
                // rather than inside the animation callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The manager disposes this overlay here; the result is built afterwards
                        // from the model, which holds only plain fields.
                        overlayManager.hideGdpr(GdprOverlay.this);

                        // A null listener is allowed: the overlay still closes, but no result is
                        // reported.
                        if (listener != null) {
                            listener.onGdprResult(new GdprOverlayResult(
                                    model.isAllowTargetAds(),
                                    model.isAllowAnalytics(),
                                    model.getPageIndex()
                            ));
                        }
                    }
                });
            }
        });
    }

    public void setOverlayManager(DefenceOverlayManager overlayManager) {
        this.overlayManager = overlayManager;
    }

    public void setListener(GdprOverlayListener listener) {
        this.listener = listener;
    }

    public GdprOverlayModel getModel() {
        return model;
    }

    public CommonLmlParser getLmlParser() {
        return lmlParser;
    }

    public Stack getRootView() {
        return rootView;
    }

    public FileHandle resolveFile(String path) {
        return resources.resolve(path);
    }

    public <View> void processLmlFields(View view) {
        lmlParser.processLmlFieldAnnotations(view);
    }

    public <T extends GdprController> T getController(Class<T> controllerClass) {
        // Unchecked cast; returns null when no controller of exactly that class was registered.
        return (T) controllers.get(controllerClass);
    }

    private void registerController(GdprController controller) {
        controllers.put(controller.getClass(), controller);
    }

    /**
     * Debug aid: pressing Q toggles scene2d debug outlines for every actor on the stage and
     * consumes the key; other keys fall through.
     */
    private class StageDebugInputListener extends InputListener {

        private boolean stageDebug = false;

        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            switch (keycode) {
                case Input.Keys.Q:
                    // The XOR assignment flips the flag and passes the new value, so successive
                    // presses alternate true, false, true.
                    stage.setDebugAll(stageDebug ^= true);
                    return true;
            }
            return super.keyDown(event, keycode);
        }
    }
}
