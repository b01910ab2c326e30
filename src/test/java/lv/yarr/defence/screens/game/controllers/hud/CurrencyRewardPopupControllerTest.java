/*
 * Checks that two reward popups queued by events show one at a time, and that each reward is
 * credited as its popup begins to close rather than when the event is dispatched. A 500-coin
 * reward and a 7-element cannon reward are dispatched together; the test then polls the game data
 * frame by frame with Play.until. It also checks that the coin payment is reported to analytics
 * with the source passed in the event.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.events.ShowCurrencyRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowElementsRewardPopupEvent;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CurrencyRewardPopupControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    @Test
    public void rewardsShowOneAtATimeAndArePaidAsTheyClose() {
        RecordingResolver resolver = new RecordingResolver();
        App app = GameHarness.bootPlayed(resolver, new DesktopPurchaseManager());
        GameScreen screen = Play.screen(app);
        CurrencyRewardPopupController popup = screen.getSystem(HudController.class).getViewControllers().get(CurrencyRewardPopupController.class);
        // Baseline taken before dispatch, so the coin payment can be compared exactly.
        double coins = app.getGameData().getSelectedMapData().getCoins();

        ShowCurrencyRewardPopupEvent.dispatch(screen.getEvents(), CurrencyType.COINS, 500,
                AnalyticsEvents.PremiumEarn.Source.QUEST, AnalyticsEvents.SoftEarn.Source.QUEST);
        ObjectIntMap<Technology> elements = new ObjectIntMap<>();
        elements.put(Technology.CANNON, 7);
        ShowElementsRewardPopupEvent.dispatch(screen.getEvents(), elements);
        frames(app, 2);

        assertTrue(popup.isShown());
        // The popup is already showing while the coins are still unchanged, so paying does not
        // happen on show.
        assertEquals(coins, app.getGameData().getSelectedMapData().getCoins(), 1e-6);
        assertTrue(Play.until(app, () -> app.getGameData().getSelectedMapData().getCoins() == coins + 500, 2));
        // The coins are paid as the first popup starts to close; the elements wait for the second.
        assertEquals(0, app.getGameData().getTechnologiesData().getTechnologyData(Technology.CANNON).getElementsLeft());
        // The coin payment is reported as a SoftEarn event carrying the soft-currency source from
        // the dispatch.
        assertEquals(AnalyticsEvents.SoftEarn.Source.QUEST.key, resolver.event("SoftEarn").params.get("source"));

        // The cannon's elements go from 0 to 7 only later, when the second popup closes.
        assertTrue(Play.until(app, () -> app.getGameData().getTechnologiesData()
                .getTechnologyData(Technology.CANNON).getElementsLeft() == 7, 4));
        // The popup hides only after the last queued reward is done.
        assertTrue(Play.until(app, () -> !popup.isShown(), 3));
    }
}
