/*
 * Boots the game headlessly through GameHarness and checks what a start does. The first start
 * shows the consent overlay and reports no consent until the player answers, and a later start
 * reports the stored answer without asking. Pausing saves the map so the next boot reads it back,
 * and the back key on the game screen ends up calling the application's exit. ConsentRecorder
 * keeps every consent report as one "applicable,ads,analytics" string, so a whole sequence of
 * reports can be compared as text, and tearDown disposes any live App after each test.
 */
package lv.yarr.defence;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Proxy;

import lv.yarr.defence.data.MapData;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.gdpr.GdprSettingsChangedEvent;
import lv.yarr.defence.gdpr.events.ShowGdprEvent;
import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.findByText;
import static lv.yarr.testsupport.GameHarness.frames;
import static lv.yarr.testsupport.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest {
    /** The desktop resolver, recording the consent the game reports. */
    static class ConsentRecorder extends DesktopActionResolver {
        /**
         * One entry per report, in call order; libGDX's Array prints them as "[a, b]", the form
         * the assertions compare against.
         */
        final Array<String> consents = new Array<>();

        @Override
        public void onGdprConsentReady(boolean applicable, boolean ads, boolean analytics) {
            consents.add(applicable + "," + ads + "," + analytics);
            // Passing the report on to the desktop resolver keeps its own handling, so recording
            // does not change the game's behaviour.
            super.onGdprConsentReady(applicable, ads, analytics);
        }
    }

    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    /**
     * The 30 frames let the overlay react to the tap before the next actor is looked up in the
     * same root.
     */
    private static void tapText(App app, Group root, String text) {
        tap(findByText(root, text));
        frames(app, 30);
    }

    @Test
    public void firstStartAsksForConsentAndTheNextStartReportsTheChoices() {
        ConsentRecorder resolver = new ConsentRecorder();
        App app = GameHarness.bootFresh(resolver);
        assertTrue(app.getAssets().isFinished());
        GdprOverlay overlay = GameHarness.gdprOverlay(app);
        assertNotNull(overlay);
        // Booting alone reports nothing: the consent is only reported once the player has answered
        // the overlay.
        assertEquals(0, resolver.consents.size);

        Group root = overlay.getStage().getRoot();
        tapText(app, root, "Learn more");
        tapText(app, root, "Manage options");
        // Tapping the analytics checkbox turns analytics off, so the report reads
        // "true,true,false": applicable, ads allowed, analytics refused.
        tap(root.findActor("sbxAnalytics"));
        frames(app, 5);
        tapText(app, root, "Confirm my choices");

        assertNull(GameHarness.gdprOverlay(app));
        assertEquals("[true,true,false]", resolver.consents.toString());
        assertTrue(GameHarness.currentScreen(app) instanceof GameScreen);

        ConsentRecorder nextStart = new ConsentRecorder();
        // A second boot over the saved answer reports that answer at once and shows no overlay.
        app = GameHarness.boot(new AppParams(), nextStart, null);
        assertNull(GameHarness.gdprOverlay(app));
        assertEquals("[true,true,false]", nextStart.consents.toString());

        Array<String> changes = new Array<>();
        // The handler is added after the start, so it sees only changes made from here on, not the
        // start's own report.
        app.getEvents().addHandler((info, params) -> changes.add(((GdprSettingsChangedEvent) info).isAllowTargetAds()
                + "," + ((GdprSettingsChangedEvent) info).isAllowAnalytics()), GdprSettingsChangedEvent.class);
        // The overlay can be opened again after it was answered; this time it also offers the
        // targeted-ads box.
        ShowGdprEvent.dispatch(app.getEvents());
        frames(app, 30);
        root = GameHarness.gdprOverlay(app).getStage().getRoot();
        assertNotNull(root.findActor("sbxTargetAds"));
        tapText(app, root, "Accept all");
        // "Accept all" adds a second report to the resolver, while the handler, added late, holds
        // only this one change.
        assertEquals("[true,true,false, true,true,true]", nextStart.consents.toString());
        assertEquals("[true,true]", changes.toString());
    }

    @Test
    public void pauseSavesTheGameAndTheNextStartLoadsIt() {
        App app = GameHarness.bootFresh(new DesktopActionResolver());
        tapText(app, GameHarness.gdprOverlay(app).getStage().getRoot(), "Accept all");
        MapData map = app.getGameData().getSelectedMapData();
        int buildings = map.getBuildings().size;
        // The coins are changed before the pause, so the loaded map can match them only if the
        // pause saved them.
        app.getGameLogic().changeCoins(1234, null);
        double coins = map.getCoins();

        app.pause();
        app = GameHarness.boot();

        MapData loaded = app.getGameData().getSelectedMapData();
        assertEquals(map.getType(), loaded.getType());
        assertEquals(coins, loaded.getCoins(), 1e-6);
        assertEquals(map.getLevel(), loaded.getLevel());
        assertEquals(buildings, loaded.getBuildings().size);
    }

    @Test
    public void backKeyOnTheGameScreenLeavesTheApp() {
        App app = GameHarness.boot();
        Application real = Gdx.app;
        boolean[] exited = new boolean[1];
        // Gdx.app is replaced by a proxy that forwards every call to the real application and
        // flags any call to exit.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("exit")) exited[0] = true;
                    return method.invoke(real, args);
                });
        try {
            app.getInput().keyDown(Input.Keys.BACK);
        } finally {
            // Restoring in finally puts the real application back even if the key handling throws,
            // so later code does not keep the proxy.
            Gdx.app = real;
        }
        assertTrue(exited[0]);
    }
}
