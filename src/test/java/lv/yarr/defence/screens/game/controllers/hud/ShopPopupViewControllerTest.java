/*
 * Drives the shop popup in a real game. Coin packs are bought with super cash: the first costs 50,
 * and it stays disabled with the starting balance. Once 100 super cash is added, it must give
 * exactly six hours of idle income. Free super cash is given once without a video and asks once
 * for the notification permission. After that it is offered for a rewarded video, and then a delay
 * of about an hour shows. Two more tests cover the close itself. Disposing the game with the shop
 * open must end the App instance. A shop opened mid-fight must hold construction mode, with a zero
 * mission multiplier, until it closes.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lv.yarr.defence.App;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.utils.IdleUtils;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** E5 the shop, opened from the top HUD, and buying coins with super cash; E7 the free super cash. */
public class ShopPopupViewControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theShopSellsIdleIncomeForSuperCash() {
        RecordingResolver services = new RecordingResolver();
        // Popups::harvester builds a harvester before the save, so the rebooted game has idle
        // income to sell.
        App app = Popups.bootPlayed(services, new DesktopPurchaseManager(), Popups::harvester);
        GameScreen ctx = GameHarness.gameScreen(app);
        tap(app, hud(app).getTopHud().btnShop);

        ShopPopupViewController shop = controller(app, ShopPopupViewController.class);
        assertTrue(shop.isShown());
        // Opening the shop logs a ShopScreenOpened analytics event.
        assertNotNull(services.event("ShopScreenOpened"));
        // The desktop store knows no prices.
        assertEquals("---", label(shop.premiumItemHolder.getChildren().first(), "lblPrice"));

        Group pack = (Group) shop.coinItemHolder.getChildren().first();
        Button buy = pack.findActor("btnPurchase");
        // The first coin pack's price label reads 50 super cash.
        assertEquals("50", label(pack, "lblPrice"));
        double premium = app.getGameData().getPremiumCurrencyAmount();
        double coins = app.getGameData().getSelectedMapData().getCoins();
        assertTrue("10 super cash don't buy a 50 pack", buy.isDisabled());
        // The tap on the disabled button must leave super cash unchanged.
        tap(app, buy);
        assertEquals(premium, app.getGameData().getPremiumCurrencyAmount(), 0);

        GameLogicUtil.addPremiumCurrency(100, null);
        // Income for 6 × 60 × 60 = 21600 seconds, computed with the game's own helper before
        // buying so it can be matched against the coins gained.
        double income = IdleUtils.calculateIdleIncome(ctx, 6 * 60 * 60, false, false);
        assertTrue(income > 0);
        tap(app, buy);
        // Start plus the 100 added minus the 50 paid leaves the start plus 50.
        assertEquals(premium + 50, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        assertEquals(coins + income, app.getGameData().getSelectedMapData().getCoins(), 1e-6);

        tap(app, shop.headerCloseButton);
        assertTrue(!shop.isShown());
    }

    @Test
    public void freeSuperCashComesOnceADayThenForAVideoEveryHour() {
        RecordingResolver services = new RecordingResolver();
        // With push permission refused, the first free claim is expected to ask for it.
        services.pushPermission = false;
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        tap(app, hud(app).getTopHud().btnShop);
        ShopPopupViewController shop = controller(app, ShopPopupViewController.class);
        double premium = app.getGameData().getPremiumCurrencyAmount();
        assertTrue(shop.freeCashClaimContent.isVisible());

        tap(app, shop.btnFreePremium);
        // The first free claim adds 5 super cash; until allows 3 seconds for it to arrive.
        assertTrue(until(app, () -> app.getGameData().getPremiumCurrencyAmount() == premium + 5, 3));
        assertNotNull(services.event("FreeSuperCash"));
        // A positive lastFree time marks the daily free claim as used.
        assertTrue(Gdx.app.getPreferences("data_free_premium.xml").getLong("lastFree") > 0);
        // Asked once for the permission to remind the player.
        assertEquals("[askForPermission]", services.notifications.toString());

        // After the free claim, the ad variant of the same button shows.
        assertTrue(until(app, () -> shop.freeCashAdContent.isVisible(), 5));
        tap(app, shop.btnFreePremium);
        assertEquals("showRewardedVideo ad_rewarded_shop_free_gold", services.ads.peek());
        // The video claim adds 5 more, 10 over the start.
        assertTrue(until(app, () -> app.getGameData().getPremiumCurrencyAmount() == premium + 10, 4));
        assertTrue(shop.freeCashDelayContent.isVisible());
        assertTrue(shop.btnFreePremium.isDisabled());
        String delay = shop.lblFreeDelay.getText().toString();
        // Either side of the hour boundary is accepted, since time passes between the claim and
        // this read.
        assertTrue(delay, delay.startsWith("1h 0m") || delay.startsWith("59m"));
        CurrencyRewardPopupController reward = controller(app, CurrencyRewardPopupController.class);
        // Waits for the currency reward popup to close before the shop's close button is tapped.
        assertTrue(until(app, () -> !reward.isShown(), 3));
        tap(app, shop.headerCloseButton);
    }

    @Test
    public void quittingWithTheShopOpenAndFreeSuperCashReadyEndsCleanly() {
        App app = GameHarness.bootPlayed(new RecordingResolver(), new DesktopPurchaseManager());
        tap(app, hud(app).getTopHud().btnShop);
        assertTrue(controller(app, ShopPopupViewController.class).isShown());
        // The free claim is ready, so its arrow is live when the game is disposed.
        assertTrue(app.getFreePremiumSystem().hasFreeClaim());
        // The arrow over the free super cash comes after 0.2 s.
        Play.play(app, 0.5f);

        // Disposal with all this running must clear the App singleton.
        app.dispose();
        assertFalse(App.isInst());
    }

    @Test
    public void theShopOpenedInAFightHoldsTheFightInBuildModeUntilItCloses() {
        App app = GameHarness.bootPlayed(new RecordingResolver(), new DesktopPurchaseManager());
        GameScreen ctx = GameHarness.gameScreen(app);
        // Starting the mission begins a fight.
        tap(app, hud(app).getTopHud().btnMission);
        // The "Level n" popup closes itself and the waves start.
        Play.play(app, 2);
        // Construction mode is off while the waves run.
        assertFalse(ctx.getSessionData().isConstructionModeEnabled());

        Popups.openShop(app);
        assertTrue(ctx.getSessionData().isConstructionModeEnabled());
        // A zero mission multiplier keeps the fight's time still while the shop is open.
        assertEquals(0, ctx.getSessionData().getMissionDeltaMultiplier(), 0);
        Popups.closeShop(app);
        assertFalse(ctx.getSessionData().isConstructionModeEnabled());
    }

    /**
     * Casts the item to Group and the actor found under the id to Label.
     */
    private static String label(Actor item, String id) {
        return ((Label) ((Group) item).findActor(id)).getText().toString();
    }
}
