/*
 * Checks the quest list through the quests popup. Of the three starting quests, only the coin
 * quest is completed by a 5000-coin gain, so only its claim button is enabled. Claiming pays 10
 * super cash once, even when tapped twice. The next quest from the list takes the claimed one's
 * place, and the stored next index moves to 4. The new list survives a restart.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.data.quests.QuestType;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class QuestsPopupViewControllerTest {
    @After
    public void tearDown() {
        // Skipped when no App exists, so a test that failed before booting ends without a second
        // error.
        if (App.isInst()) App.inst().dispose();
    }

    /**
     * Joins the types with single spaces, e.g. "KILL_ENEMIES BUILD EARN_COINS", so the whole
     * ordered list is compared in one assertion.
     */
    private static String types(Array<QuestData> quests) {
        StringBuilder types = new StringBuilder();
        for (QuestData quest : quests) types.append(quest.getType()).append(' ');
        return types.toString().trim();
    }

    @Test
    public void aCompletedQuestPaysItsRewardAndMakesRoomForTheNextOne() {
        final App app = Play.bootPlayed();
        HudController hud = Play.screen(app).getSystem(HudController.class);
        // This is the map's live array; it is read again after the claim, so the replacement is
        // expected to happen in place.
        Array<QuestData> active = app.getGameData().getSelectedMapData().getQuestsData().getActiveQuests();
        assertEquals("KILL_ENEMIES BUILD EARN_COINS", types(active));
        // Coins picked up on the map count towards "Earn 5,000 coins".
        app.getGameLogic().changeCoins(5000, AnalyticsEvents.SoftEarn.Source.MAP_COINS);
        assertTrue(active.get(2).isCompleted());
        double premium = app.getGameData().getPremiumCurrencyAmount();

        GameHarness.tap(hud.getTopHud().btnQuests);
        frames(app, 5);
        QuestsPopupViewController popup = hud.getViewControllers().get(QuestsPopupViewController.class);
        assertTrue(popup.isShown());
        // The kill quest is not done yet, so its button stays disabled.
        assertTrue(((Button) popup.findClaimBtn(QuestType.KILL_ENEMIES)).isDisabled());
        Button claim = (Button) popup.findClaimBtn(QuestType.EARN_COINS);
        assertFalse(claim.isDisabled());

        GameHarness.tap(claim);
        // A second tap while the row slides out pays nothing more.
        GameHarness.tap(claim);
        // until allows 3 seconds for the reward; the extra 1.5 s of play then shows the second tap
        // added nothing.
        assertTrue(Play.until(app, () -> app.getGameData().getPremiumCurrencyAmount() == premium + 10, 3));
        Play.play(app, 1.5f);
        assertEquals(premium + 10, app.getGameData().getPremiumCurrencyAmount(), 0);

        // The next quest of the list, "Build 4 gold producers", took the claimed one's place.
        assertEquals("KILL_ENEMIES BUILD BUILD", types(active));
        assertNotNull(popup.findClaimBtn(QuestType.BUILD));
        // The claimed quest's row is gone from the popup.
        assertEquals(null, popup.findClaimBtn(QuestType.EARN_COINS));
        // The stored index of the next quest to hand out reads 4 once the replacement is made.
        assertEquals(4, Gdx.app.getPreferences("data_quests_common.xml").getInteger("nextQuestIndex"));

        // Pausing and booting again reads the quest list back from storage.
        app.pause();
        App next = GameHarness.boot();
        assertEquals("KILL_ENEMIES BUILD BUILD", types(next.getGameData().getSelectedMapData().getQuestsData().getActiveQuests()));
    }
}
