/*
 * Checks the shop's chest popups: a free chest that pays out and then locks for a day, a chest
 * paid with a rewarded video, and one paid with super cash. openChest drives the interface from
 * the top HUD's shop button to the chest popup. Wallet snapshots coins on the selected map, super
 * cash and the elements left summed over all technologies, so assertGained can check each reward
 * against a range. A RecordingResolver records analytics events and ad requests so the tests can
 * inspect them.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.Play;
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

/** The shop's chests, free once a day, for a video every 3 hours, or for super cash. */
public class ChestPopupViewControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theFreeChestGivesItsRewardsAndLocksForADay() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        Wallet before = new Wallet(app);
        ChestPopupViewController chest = openChest(app, "COMMON");
        // Before any claim, the price label reads FREE.
        assertEquals("FREE", chest.lblPrice.getText().toString());

        tap(app, chest.btnPurchase);

        assertFalse(chest.isShown());
        assertFalse("acquiring a chest closes the shop", controller(app, ShopPopupViewController.class).isShown());
        // Rewards are checked as ranges: 100 to 1000 coins, 1 to 5 super cash and 15 to 25
        // elements.
        new Wallet(app).assertGained(before, 100, 1000, 1, 5, 15, 25);
        assertEquals("COMMON", services.event("chest_acquired").params.get("type"));
        // The claim time is saved in milliseconds; being under 5 seconds old shows this claim
        // wrote it.
        long claimed = Gdx.app.getPreferences("data_price_lock.xml").getLong("price_chest_common");
        assertTrue(TimeUtils.timeSinceMillis(claimed) < 5000);

        chest = openChest(app, "COMMON");
        assertTrue(chest.btnPurchase.isDisabled());
        // Only the first seven characters are compared, so the seconds still ticking in the
        // countdown do not matter.
        assertEquals("23h 59m", chest.lblPrice.getText().toString().substring(0, 7));
        // Tapping the disabled button must pay nothing, so the gains against the first snapshot
        // stay the same.
        tap(app, chest.btnPurchase);
        new Wallet(app).assertGained(before, 100, 1000, 1, 5, 15, 25);
        // The chest popup is closed first, then the shop behind it.
        Popups.tapText(app, "CLOSE");
        tap(app, controller(app, ShopPopupViewController.class).headerCloseButton);
    }

    @Test
    public void theOtherChestsCostAVideoOrSuperCash() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        Wallet before = new Wallet(app);
        ChestPopupViewController chest = openChest(app, "SPECIAL");
        // The video chest's button is polled until it is touchable, because it may not be at once.
        assertTrue(until(app, () -> chest.btnPurchase.isTouchable(), 5));
        tap(app, chest.btnPurchase);
        // The newest recorded ad request names the shop-chest placement.
        assertEquals("showRewardedVideo ad_rewarded_shop_chest", services.ads.peek());
        // The popup closes only once the video reward has been delivered, so it is polled rather
        // than checked at once.
        assertTrue(until(app, () -> !chest.isShown(), 4));
        new Wallet(app).assertGained(before, 500, 2500, 5, 14, 40, 80);

        // A fresh snapshot measures the second chest's rewards alone.
        before = new Wallet(app);
        ChestPopupViewController uncommon = openChest(app, "UNCOMMON");
        Button open = uncommon.btnPurchase;
        assertEquals("60", uncommon.lblPrice.getText().toString());
        assertTrue("too little super cash", open.isDisabled());
        GameLogicUtil.addPremiumCurrency(100, null);
        assertFalse(open.isDisabled());
        tap(app, open);
        assertFalse(uncommon.isShown());
        // Super cash gained is 100 - 60 = 40, because the 100 added counts in the gain and the
        // price of 60 is spent; elements must be exactly 110.
        new Wallet(app).assertGained(before, 2500, 5000, 100 - 60, 100 - 60, 110, 110);
    }

    /** Opens the shop from the top HUD and taps the chest with the name. */
    static ChestPopupViewController openChest(App app, String name) {
        tap(app, hud(app).getTopHud().btnShop);
        ShopPopupViewController shop = controller(app, ShopPopupViewController.class);
        tap(app, GameHarness.findByText(shop.chestItemHolder, name));
        ChestPopupViewController chest = controller(app, ChestPopupViewController.class);
        assertTrue(chest.isShown());
        return chest;
    }

    /** Coins, super cash and elements (all technologies) at a moment. */
    static class Wallet {
        final double coins, premium;
        final int elements;

        Wallet(App app) {
            coins = app.getGameData().getSelectedMapData().getCoins();
            premium = app.getGameData().getPremiumCurrencyAmount();
            int sum = 0;
            // The collection is walked as plain objects and cast, so each technology's elements
            // add up whatever its type parameter.
            for (Object tech : app.getGameData().getTechnologiesData().getTechnologiesData()) {
                sum += ((TechnologyData<?>) tech).getElementsLeft();
            }
            elements = sum;
        }

        void assertGained(Wallet before, double minCoins, double maxCoins, double minPremium, double maxPremium,
                          int minElements, int maxElements) {
            assertBetween("coins", minCoins, maxCoins, coins - before.coins);
            assertBetween("super cash", minPremium, maxPremium, premium - before.premium);
            assertBetween("elements", minElements, maxElements, elements - before.elements);
        }

        private static void assertBetween(String what, double min, double max, double value) {
            // The 1e-6 margin lets sums of doubles sit on a bound despite rounding.
            assertTrue(what + " " + value + " not in " + min + ".." + max, value >= min - 1e-6 && value <= max + 1e-6);
        }
    }
}
