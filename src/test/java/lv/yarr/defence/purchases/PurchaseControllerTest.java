/*
 * Buys shop items through the HUD with a DesktopPurchaseManager, whose payment is switched on by
 * setPaying, and, with AppParams.debug set, through the debug store, while a RecordingResolver
 * logs purchase and revenue events. The tests check that premium currency is credited only for a
 * paid purchase. They also check that a second purchase tapped while the first is pending is not
 * started, and that the no-ads item leaves the shop once bought and comes back through restore on
 * a new install. tearDown ends each game with Play.end so that no Timer task of one test runs in
 * the next.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.Popups;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.defence.screens.game.controllers.hud.Popups.tap;
import static lv.yarr.defence.screens.game.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying through PurchaseController with the desktop store and the debug store. */
public class PurchaseControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void aSuperCashPackIsGrantedOnlyWhenPaid() {
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, store);
        Popups.openShop(app);
        Actor tier1 = Popups.premiumPackButton(app, 0);
        double premium = app.getGameData().getPremiumCurrencyAmount();

        // While the store does not pay, the balance stays the same, purchase_failed names the SKU
        // and no revenue is logged.
        tap(app, tier1);
        assertEquals(premium, app.getGameData().getPremiumCurrencyAmount(), 0);
        assertEquals(PurchaseKey.PREMIUM_CURRENCY_TIER_1.getSku(), services.event("purchase_failed").params.get("sku"));
        assertNull(services.event("revenue:af_purchase"));

        store.setPaying(true);
        tap(app, tier1);
        // Once the store pays, the same tier 1 tap credits 150 premium currency.
        assertEquals(premium + 150, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        assertEquals(PurchaseKey.PREMIUM_CURRENCY_TIER_1.getSku(), services.event("purchase_complete").params.get("sku"));
        // The desktop store knows no price, so there is no revenue to report.
        assertNull(services.event("revenue:af_purchase"));
        Popups.closeShop(app);
    }

    @Test
    public void theDebugStorePaysAtItsPricesAndASecondPurchaseWaitsForNone() {
        AppParams params = new AppParams();
        params.debug = true;
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(params, services, new DesktopPurchaseManager());
        // Both taps come before the debug store is ready; the 8 s wait covers its install and the
        // first purchase.
        assertFalse("the debug store installs after 5 s", app.getPurchaseController().isReady());
        Popups.openShop(app);
        double premium = app.getGameData().getPremiumCurrencyAmount();

        tap(app, Popups.premiumPackButton(app, 0));
        tap(app, Popups.premiumPackButton(app, 1));
        assertTrue(until(app, () -> app.getGameData().getPremiumCurrencyAmount() > premium, 8));

        assertEquals("only the first purchase went through", premium + 150, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        // Only one purchase_start is logged, so the second tap never started a purchase.
        assertEquals(1, services.count("purchase_start"));
        RecordingResolver.Event revenue = services.event("revenue:af_purchase");
        assertEquals(PurchaseKey.PREMIUM_CURRENCY_TIER_1.getSku(), revenue.params.get("sku"));
        // The revenue event carries the debug store's price and currency, while the button's label
        // shows the price formatted for display.
        assertEquals("100", revenue.params.get("price"));
        assertEquals("USD", revenue.params.get("currency"));
        Label price = ((Group) Popups.premiumPackButton(app, 0)).findActor("lblPrice");
        assertEquals("USD 1,99", price.getText().toString());
        Popups.closeShop(app);
    }

    @Test
    public void noAdsIsBoughtOnceAndRestoredOnANewInstall() {
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        store.setPaying(true);
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, store);
        Popups.openShop(app);
        // Tapping the price label buys no-ads; the paying store completes it during the tap.
        tap(app, Popups.hudRoot(app).findActor("lblNoAdsPrice"));

        assertTrue(app.getSettings().isNoAdsPurchased());
        assertNull("the no-ads offer leaves the shop", Popups.hudRoot(app).findActor("lblNoAdsPrice"));
        Popups.closeShop(app);
        Popups.openShop(app);
        assertNull("and stays out", Popups.hudRoot(app).findActor("lblNoAdsPrice"));
        Popups.closeShop(app);

        // A new played boot starts without no-ads until "RESTORE PURCHASES" brings it back and
        // stores it as no_ads in the color-defence preferences.
        app = GameHarness.bootPlayed(services, store);
        assertFalse(app.getSettings().isNoAdsPurchased());
        Popups.openShop(app);
        Popups.tapText(app, "RESTORE PURCHASES");
        assertTrue(app.getSettings().isNoAdsPurchased());
        assertTrue(Gdx.app.getPreferences("color-defence").getBoolean("no_ads"));
        Popups.closeShop(app);
    }
}
