/*
 * Drives the settings popup from the top HUD's settings button. The first test turns music, sound
 * and vibration off. It checks the labels, the red button style, the muted music and the saved
 * preferences. After a reboot it checks the static Settings flags, then turns sound back on to the
 * green style. The second test saves one bought cannon at level 5 and confirms a progress reset.
 * It expects a new game screen at level 1 with one building fewer, 30% of the cannon's price added
 * to coins and super cash unchanged. A Prestige event must carry the rounded reward, and the same
 * coins and level must remain after another restart.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.Settings;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.defence.screens.game.controllers.hud.Popups.controller;
import static lv.yarr.defence.screens.game.controllers.hud.Popups.hud;
import static lv.yarr.defence.screens.game.controllers.hud.Popups.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** E20 settings and E15 reset of progress, from the settings popup of the top HUD. */
public class SettingsPopupViewControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void musicSoundAndVibrationSwitchOffAndStaySo() {
        RecordingResolver services = new RecordingResolver();
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        // The services and store are kept so the same ones serve the later boot.
        App app = GameHarness.bootPlayed(services, store);
        SettingsPopupViewController settings = open(app);
        assertEquals("On", settings.musicLabel.getText().toString());

        tap(app, settings.musicButton);
        tap(app, settings.soundButton);
        tap(app, settings.vibrationsButton);

        assertEquals("Off", settings.musicLabel.getText().toString());
        assertEquals("Off", settings.soundLabel.getText().toString());
        assertEquals("Off", settings.vibrationsLabel.getText().toString());
        // Compared by identity with the skin's "red" style object.
        assertSame(app.getUiSkin().getSkin().get("red", Button.ButtonStyle.class), settings.vibrationsButton.getStyle());
        assertTrue(GameHarness.gameScreen(app).getSounds().isMusicMuted());
        // All three switches are stored as false in the "color-defence" preferences.
        Preferences saved = Gdx.app.getPreferences("color-defence");
        assertFalse(saved.getBoolean("musicSetting"));
        assertFalse(saved.getBoolean("sounds"));
        assertFalse(saved.getBoolean("vibrations"));
        Popups.tapText(app, "CLOSE");
        assertFalse(settings.isShown());

        // No pause before this boot: the preferences checks above show the switches were already
        // saved when tapped.
        app = GameHarness.boot(new AppParams(), services, store);
        // Settings is read statically, so this sees what the new boot loaded.
        assertFalse(Settings.isMusicEnabled() || Settings.isSoundEnabled() || Settings.isVibrationsEnabled());
        settings = open(app);
        assertEquals("Off", settings.soundLabel.getText().toString());
        tap(app, settings.soundButton);
        // One tap on the sound button turns sound on again.
        assertTrue(Settings.isSoundEnabled());
        assertSame(app.getUiSkin().getSkin().get("green", Button.ButtonStyle.class), settings.soundButton.getStyle());
    }

    @Test
    public void resetStartsTheMapAgainWithAThirdOfItsBuildingMoneyBack() {
        RecordingResolver services = new RecordingResolver();
        // A one-element array lets the setup lambda pass the price out, since a lambda can only
        // capture effectively final locals.
        double[] price = new double[1];
        App app = Popups.bootPlayed(services, new DesktopPurchaseManager(), played -> {
            MapData map = played.getGameData().getSelectedMapData();
            price[0] = GameMath.evalPrice(played.getGameData(), BuildingType.CANNON);
            // Exactly the price is added first, so the cannon is paid with coins the test
            // supplied.
            played.getGameLogic().changeCoins(price[0], null);
            GridPoint2 tile = Play.allowedTile(played, BuildingType.CANNON);
            played.getGameLogic().build(BuildingType.CANNON, tile.x, tile.y, false, price[0], true);
            // Level 5, so the reset's return to level 1 is visible.
            map.setLevel(5);
            played.getGameLogic().saveWholeState(false);
        });
        GameScreen before = GameHarness.gameScreen(app);
        MapData map = app.getGameData().getSelectedMapData();
        int buildings = map.getBuildings().size;
        double coins = map.getCoins();
        double premium = app.getGameData().getPremiumCurrencyAmount();
        // Expected refund is 30% of the price, e.g. a price of 100 gives about 30 coins, compared
        // within 1e-6 below.
        double reward = price[0] * 0.3f;

        SettingsPopupViewController settings = open(app);
        // The confirmation panel stays hidden until RESET PROGRESS is tapped; RESET then confirms.
        assertFalse(settings.confirmationBotContent.isVisible());
        Popups.tapText(app, "RESET PROGRESS");
        assertTrue(settings.confirmationBotContent.isVisible());
        Popups.tapText(app, "RESET");
        // Five frames for the switch to the rebuilt screen.
        GameHarness.frames(app, 5);

        // A different screen instance shows the game was rebuilt.
        assertNotSame(before, GameHarness.currentScreen(app));
        MapData reset = app.getGameData().getSelectedMapData();
        assertEquals(coins + reward, reset.getCoins(), 1e-6);
        assertEquals(1, reset.getLevel());
        // Only the cannon built in setup is removed.
        assertEquals(buildings - 1, reset.getBuildings().size);
        assertEquals(premium, app.getGameData().getPremiumCurrencyAmount(), 0);
        // The analytics parameter holds the reward rounded to a whole number, e.g. 29.6 is sent as
        // "30".
        assertEquals(String.valueOf(Math.round(reward)), services.event("Prestige").params.get("reward"));

        // Pausing saves the reset before a fresh boot with a new store.
        app.pause();
        app = GameHarness.boot(new AppParams(), services, new DesktopPurchaseManager());
        assertEquals(coins + reward, app.getGameData().getSelectedMapData().getCoins(), 1e-6);
        assertEquals(1, app.getGameData().getSelectedMapData().getLevel());
    }

    /**
     * Package-private so other tests here can reuse it; it fails at once if the popup did not
     * show.
     */
    static SettingsPopupViewController open(App app) {
        tap(app, hud(app).getTopHud().btnSettings);
        SettingsPopupViewController settings = controller(app, SettingsPopupViewController.class);
        assertTrue(settings.isShown());
        return settings;
    }
}
