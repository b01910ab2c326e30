package lv.yarr.testsupport;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ShaderMimicActor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.screenmanager.Screen;
import com.soldatix.common.screenmanager.StackScreenManager;

import java.lang.reflect.Field;

import lv.yarr.defence.ActionResolver;
import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.overlay.DefenceOverlayManager;
import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.screens.game.GameScreen;

/**
 * Runs the real App on the headless backend, as the desktop start joins it, and plays it the way a
 * player does: frames, and taps at an actor's place on the screen.
 */
public final class GameHarness {
    private static final int MAX_BOOT_FRAMES = 3000;

    private GameHarness() {
    }

    /** A new App with the desktop resolver and store, run through the splash to the game screen. */
    public static App boot() {
        return boot(new AppParams(), new DesktopActionResolver(), new DesktopPurchaseManager());
    }

    public static App boot(AppParams params, ActionResolver resolver, PurchaseManager store) {
        HeadlessGdx.start();
        if (App.isInst()) App.inst().dispose();
        // Tasks a previous App scheduled on libGDX's global timer must not reach this one.
        Timer.instance().clear();
        App app = new App(params, resolver, store);
        app.create();
        app.resize(HeadlessGdx.WIDTH, HeadlessGdx.HEIGHT);
        for (int i = 0; i < MAX_BOOT_FRAMES && !(currentScreen(app) instanceof GameScreen); i++) {
            HeadlessGdx.frame(app);
            // The splash loads its assets on the asset manager's own thread.
            sleep(2);
        }
        if (!(currentScreen(app) instanceof GameScreen)) {
            throw new IllegalStateException("The game screen did not come up, current: " + currentScreen(app));
        }
        frames(app, 10);
        return app;
    }

    /** A fresh install: no saved state. */
    public static App bootFresh(ActionResolver resolver) {
        HeadlessGdx.start();
        if (App.isInst()) App.inst().dispose();
        HeadlessGdx.clearPreferences();
        return boot(new AppParams(), resolver, new DesktopPurchaseManager());
    }

    /**
     * A start after the first one, as a player has it: consent answered, tutorial and HUD discovery
     * done, nothing else saved; with the given platform side and store.
     */
    public static App bootPlayed(ActionResolver resolver, PurchaseManager store) {
        return bootPlayed(new AppParams(), resolver, store);
    }

    /** As {@link #bootPlayed(ActionResolver, PurchaseManager)}, with the test's own params. */
    public static App bootPlayed(AppParams params, ActionResolver resolver, PurchaseManager store) {
        HeadlessGdx.start();
        if (App.isInst()) App.inst().dispose();
        HeadlessGdx.clearPreferences();
        String[][] flags = {{"gdpr.xml", "first_time_shown"}, {"tutorial", "completed"},
                {"tutorial", "migrationSkills"}, {"hud_discovery.xml", "completed"}};
        for (String[] flag : flags) {
            com.badlogic.gdx.Gdx.app.getPreferences(flag[0]).putBoolean(flag[1], true).flush();
        }
        return boot(params, resolver, store);
    }

    public static void frames(App app, int count) {
        for (int i = 0; i < count; i++) HeadlessGdx.frame(app);
    }

    public static Screen currentScreen(App app) {
        StackScreenManager screens = field(app, App.class, "screenManager");
        return screens == null ? null : screens.getCurrentScreen();
    }

    public static GameScreen gameScreen(App app) {
        return (GameScreen) currentScreen(app);
    }

    public static GdprOverlay gdprOverlay(App app) {
        return field(app.getOverlays(), DefenceOverlayManager.class, "gdprOverlay");
    }

    /** Touches the middle of the actor on the screen and lets go, through the App's input. */
    public static void tap(Actor actor) {
        Vector2 screen = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
        // The headless backend keeps no input processor; the App's multiplexer is what the
        // platform feeds.
        InputProcessor input = App.inst().getInput();
        input.touchDown((int) screen.x, (int) screen.y, 0, 0);
        input.touchUp((int) screen.x, (int) screen.y, 0, 0);
    }

    /** True while a highlight glow (a shader mimic of the actor) shows on the actor's stage. */
    public static boolean highlighted(Actor actor) {
        return actor.getStage() != null && findGlow(actor.getStage().getRoot(), actor);
    }

    private static boolean findGlow(Group group, Actor target) {
        for (Actor child : group.getChildren()) {
            if (child instanceof ShaderMimicActor && ((ShaderMimicActor) child).getActor() == target
                    && child.isVisible() && child.getColor().a > 0) return true;
            if (child instanceof Group && findGlow((Group) child, target)) return true;
        }
        return false;
    }

    /** The first text button or label in the group showing the text. */
    public static Actor findByText(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && text.contentEquals(((TextButton) actor).getText())) return actor;
            if (actor instanceof Label && text.contentEquals(((Label) actor).getText())) return actor;
            if (actor instanceof Group) {
                Actor found = findByText((Group) actor, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
