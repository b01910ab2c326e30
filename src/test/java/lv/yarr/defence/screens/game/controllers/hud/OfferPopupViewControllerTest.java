/*
 * Plays the starter-pack offer through a game saved at level 12. After the player retires from a
 * fight, the offer must appear and stamp its shown time in preferences. A 24-hour countdown must
 * show both in its popup and in a HUD icon. The desktop purchase manager first does not pay, so
 * taps on the price in the popup and in the shop grant nothing. After setPaying(true), the same
 * tap through the popup opened by the icon grants a free rocket cannon, 400 super cash and 5000
 * coins, and hides the icon.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.events.ShowRetirePopupEvent;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.defence.screens.game.controllers.hud.Popups.controller;
import static lv.yarr.defence.screens.game.controllers.hud.Popups.hud;
import static lv.yarr.defence.screens.game.controllers.hud.Popups.tap;
import static lv.yarr.defence.screens.game.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The starter pack offer, its popup, icon and countdown, and its purchase. */
public class OfferPopupViewControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theStarterPackIsOfferedFor24HoursFromLevel12AndGrantsItsPackWhenPaid() {
        // Held as a local so the test can switch it to paying partway through.
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        RecordingResolver services = new RecordingResolver();
        // The level is set and saved in the first boot, so the rebooted app bootPlayed returns
        // already runs at level 12.
        App app = Popups.bootPlayed(services, store, played -> {
            played.getGameData().getSelectedMapData().setLevel(12);
            played.getGameLogic().saveWholeState(false);
        });
        GameScreen ctx = GameHarness.gameScreen(app);
        OfferPopupViewController offer = controller(app, OfferPopupViewController.class);

        // A fight, left; back in the idle phase the offer comes.
        tap(app, hud(app).getTopHud().btnMission);
        Play.play(app, 2);
        // Dispatching the event opens the retire popup without waiting for the fight to end;
        // tapping RETIRE returns to the idle phase, where the offer shows.
        ShowRetirePopupEvent.dispatch(ctx.getEvents());
        Popups.tapText(app, "RETIRE");
        assertTrue(offer.isShown());
        long shown = Gdx.app.getPreferences("starter_pack_system").getLong("packShownTime2");
        // Less than ten seconds since the stamp means it was written by this retire, not earlier.
        assertTrue(TimeUtils.timeSinceMillis(shown) < 10000);
        // A fifth of a second of play lets the countdown update; 24 hours less that shows as 23h
        // 59m.
        Play.play(app, 0.2f);
        // popupRoot climbs from the price label to the popup's top group, where the countdown
        // label is looked up by name.
        assertEquals("23h 59m", text(Popups.popupRoot(offer.lblStarterPackPrice), "hoursLeftLabel"));
        Container<?> iconHost = Popups.hudRoot(app).findActor("offerIcon");
        assertTrue(iconHost.getActor().isVisible());
        assertEquals("23h 59m", text(iconHost, "hoursLeftLabel"));

        // Unpaid: nothing, from the popup or from the shop.
        double coins = ctx.getData().getSelectedMapData().getCoins();
        double premium = ctx.getData().getPremiumCurrencyAmount();
        Popups.tap(app, offer.lblStarterPackPrice);
        assertTrue(offer.isShown());
        Popups.tapText(app, "LATER");
        assertFalse(offer.isShown());
        ShopPopupViewController shop = Popups.openShop(app);
        assertEquals("ROCKET CANNON", shop.lblOfferName.getText().toString());
        // "---" is the price text while the desktop store supplies none.
        assertEquals("---", shop.lblStarterPackPrice.getText().toString());
        Popups.tap(app, shop.lblStarterPackPrice);
        assertTrue(shop.isShown());
        Popups.closeShop(app);
        // Neither refused attempt granted a rocket cannon.
        assertEquals(0, ctx.getData().countFreeBuildsOf(BuildingType.ROCKET_CANNON));

        // Paid, from the popup the icon opens.
        store.setPaying(true);
        // The OFFER text inside the icon host opens the same offer popup.
        Popups.tap(app, GameHarness.findByText(iconHost, "OFFER"));
        assertTrue(offer.isShown());
        Popups.tap(app, offer.lblStarterPackPrice);
        assertFalse(offer.isShown());
        // The bought flag lives next to the shown time, under the same key with a "_bought"
        // suffix.
        assertTrue(Gdx.app.getPreferences("starter_pack_system").getBoolean("packShownTime2_bought"));
        assertEquals(1, ctx.getData().countFreeBuildsOf(BuildingType.ROCKET_CANNON));
        // The currency may arrive over time, so until plays up to 8 seconds for both totals.
        assertTrue(until(app, () -> ctx.getData().getPremiumCurrencyAmount() == premium + 400
                && ctx.getData().getSelectedMapData().getCoins() == coins + 5000, 8));
        assertFalse(iconHost.getActor().isVisible());
    }

    /**
     * Casts to Label, so an id naming another actor type throws ClassCastException and a missing
     * id throws NullPointerException.
     */
    private static String text(Group group, String id) {
        return ((Label) group.findActor(id)).getText().toString();
    }
}
