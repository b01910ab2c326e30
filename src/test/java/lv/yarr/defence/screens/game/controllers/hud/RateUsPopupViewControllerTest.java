/*
 * Checks the rating request. A game saved at level 10 completes a level, which must show the
 * rate-us popup and mark the request in settings. Gdx.net is swapped for a proxy that records
 * opened URIs instead of opening them. This lets the test see that submitting the popup as it
 * comes opens the store page. Picking three stars first opens nothing. A second completed level
 * must not ask again.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.lang.reflect.Proxy;

import lv.yarr.defence.App;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static lv.yarr.defence.screens.game.controllers.hud.Popups.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Asking once, from level 11, for a rating; four or five stars lead to the store. */
public class RateUsPopupViewControllerTest {
    /**
     * The real Net, kept both to forward other calls to and to put back in teardown.
     */
    private Net net;
    /**
     * URIs passed to openURI, in call order; a new list for each test instance.
     */
    private final Array<String> opened = new Array<>();

    @Before
    public void watchTheBrowser() {
        net = Gdx.net;
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class},
                (proxy, method, args) -> {
                    // Only openURI is intercepted and reports success; every other method is
                    // forwarded by reflection to the saved Net.
                    if (method.getName().equals("openURI")) {
                        opened.add((String) args[0]);
                        return true;
                    }
                    return method.invoke(net, args);
                });
    }

    @After
    public void tearDown() {
        // Restored before Play.end, so the real Net is back even if ending the game throws.
        Gdx.net = net;
        Play.end();
    }

    @Test
    public void reachingLevel11AsksOnceAndFiveStarsOpenTheStore() {
        App app = atLevel10();
        RateUsPopupViewController rateUs = controller(app, RateUsPopupViewController.class);
        assertFalse(rateUs.isShown());

        // Completing one level moves the saved level 10 to 11, where the request is due.
        app.getGameLogic().onLevelCompleted(0, new ObjectIntMap<Technology>());
        GameHarness.frames(app, 1);
        assertTrue(rateUs.isShown());
        // The flag is set as the popup shows; it is what keeps the next level from asking again.
        assertTrue(app.getSettings().isAppRateRequested());
        Popups.tapText(app, "SUBMIT");
        assertFalse(rateUs.isShown());
        assertEquals(1, opened.size);
        // Only the store page prefix is checked, not the app id that follows it.
        assertTrue(opened.first().startsWith("https://play.google.com/store/apps/details"));

        // Another completed level, now past 11, must leave the popup hidden.
        app.getGameLogic().onLevelCompleted(0, new ObjectIntMap<Technology>());
        GameHarness.frames(app, 1);
        assertFalse("asked once only", rateUs.isShown());
    }

    @Test
    public void threeStarsOpenNothing() {
        App app = atLevel10();
        RateUsPopupViewController rateUs = controller(app, RateUsPopupViewController.class);
        app.getGameLogic().onLevelCompleted(0, new ObjectIntMap<Technology>());
        GameHarness.frames(app, 1);

        // The "3" text selects three stars; half a second lets the fill scale star 3 up to 1 while
        // star 4 stays at 0.
        Popups.tapText(app, "3");
        Play.play(app, 0.5f);
        assertEquals(1f, Popups.hudRoot(app).findActor("star3filled").getScaleX(), 1e-3f);
        assertEquals(0f, Popups.hudRoot(app).findActor("star4filled").getScaleX(), 1e-3f);
        Popups.tapText(app, "SUBMIT");
        assertFalse(rateUs.isShown());
        // Three stars close the popup without any URI being opened.
        assertEquals(0, opened.size);
    }

    /**
     * Saves level 10 in a first boot, so the returned, rebooted app starts one level short of the
     * request.
     */
    private static App atLevel10() {
        return Popups.bootPlayed(new RecordingResolver(), new DesktopPurchaseManager(), played -> {
            played.getGameData().getSelectedMapData().setLevel(10);
            played.getGameLogic().saveWholeState(false);
        });
    }
}
