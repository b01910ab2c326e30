/*
 * Checks that quest progress follows what happens in the game: placing a cannon, killing enemies,
 * winning a fight and earning coins each move the matching active quest. Active quests are read
 * from the selected map's QuestsData, where the tests expect slots 0, 1 and 2 to hold the kill,
 * build-cannons and earn-coins quests. One test edits the saved quest list and reboots, to see a
 * new quest take the game state as soon as it turns active. fastUntil and tileBesideBase are
 * helpers for running the fight and for choosing a build tile.
 */
package lv.yarr.defence.screens.game.controllers.quests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.function.BooleanSupplier;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.data.quests.QuestType;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.VictoryPopupViewController;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.events.EnemyKilledEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestsProgressControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    /** Plays about ten times faster than the clock, still giving libGDX's Timer its time. */
    private static boolean fastUntil(App app, BooleanSupplier condition, float maxSeconds) {
        // The deadline is wall-clock time, so maxSeconds bounds real time, not game time.
        long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // Each pass plays ten frames, then sleeps 30 ms so that real time also passes for
            // Timer tasks.
            GameHarness.frames(app, 10);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up; this is reported as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The tile nearest to the base, two rows in front of it, that takes the building. */
    private static GridPoint2 tileBesideBase(GameScreen screen, BuildingType type) {
        MapData map = screen.getData().getSelectedMapData();
        // The target point is two rows above the base, at y + 2.
        int baseX = map.getBase().getX(), baseY = map.getBase().getY() + 2;
        GameMapController grid = screen.getSystem(GameMapController.class);
        GridPoint2 best = null;
        // Scans a 20 by 40 grid, skipping tiles that have no map node and tiles where the
        // building's area is not allowed.
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                if (screen.getSystem(TileLayerRenderSystem.class).getNode(x, y, true) == null) continue;
                if (!grid.buildAllowed(GridArea.resolve(type), x, y)) continue;
                // Keeps the tile with the smallest squared distance. The comparison is strict, so
                // a tie keeps the first tile found in the row-by-row scan. Returns null if no tile
                // fits.
                if (best == null || best.dst2(baseX, baseY) > new GridPoint2(x, y).dst2(baseX, baseY)) best = new GridPoint2(x, y);
            }
        }
        return best;
    }

    @Test
    public void buildingFightingAndWinningCountForTheActiveQuests() {
        App app = Play.bootPlayed();
        GameScreen screen = Play.screen(app);
        Array<QuestData> quests = app.getGameData().getSelectedMapData().getQuestsData().getActiveQuests();
        // The slots are taken by position: 0 for kills, 1 for cannons built, 2 for coins earned.
        QuestData kill = quests.get(0), buildCannons = quests.get(1), earn = quests.get(2);
        int[] kills = {0};
        screen.getEvents().addHandler((info, params) -> kills[0]++, EnemyKilledEvent.class);

        GridPoint2 tile = tileBesideBase(screen, BuildingType.CANNON);
        Play.dragBuilding(app, BuildingType.CANNON, tile.x, tile.y);
        // The build quest counts the cannon when it is placed, before its construction ends.
        assertEquals(1, buildCannons.getProgress());
        // The cannon is built on the clock; the fight then runs faster than the clock.
        BuildingComponent cannon = BuildingComponent.get(Play.building(app, tile.x, tile.y));
        GameHarness.frames(app, 3);
        // Play.until waits up to 15 for construction to end before the fight starts.
        assertTrue(Play.until(app, () -> !cannon.isDeactivatedOrBuildingInProcess(), 15));

        // Coins before the fight, to measure what the fight and the victory earned.
        double coins = app.getGameData().getSelectedMapData().getCoins();
        Play.tapHud(app, "btnMission");
        VictoryPopupViewController victory = screen.getSystem(HudController.class).getViewControllers().get(VictoryPopupViewController.class);
        assertTrue(fastUntil(app, victory::isShown, 20));
        Actor claim = Play.hud(app, "claimContainer");
        // Whichever of the claim or decline buttons is shown is the one tapped to close the
        // victory popup.
        Play.tapHud(app, claim.isVisible() ? "btnClaim" : "noThanksButton");

        assertEquals(2, app.getGameData().getSelectedMapData().getLevel());
        assertTrue(kills[0] > 0);
        // Kill progress follows the kill count, capped at the quest's total.
        assertEquals(Math.min(kills[0], kill.getTotal()), kill.getProgress());
        double earned = app.getGameData().getSelectedMapData().getCoins() - coins;
        assertTrue(earned > 0);
        // Earn progress is the whole part of the coins gained.
        assertEquals((int) earned, earn.getProgress());
        // Still 1: fighting and winning add nothing to the build quest.
        assertEquals(1, buildCannons.getProgress());
    }

    @Test
    public void aStateQuestTakesTheGameStateAsSoonAsItBecomesActive() {
        App app = Play.bootPlayed();
        app.pause();
        // A save explored to land 1, whose quest "Win 10 battles" is done; "Explore Land 1" is next.
        Gdx.app.getPreferences("data_map_common.xml").putInteger("explorationLvl", 1).flush();
        // The active quests are indexes 0, 1 and 6, the last already at progress 10; the next
        // index to hand out is 7.
        Gdx.app.getPreferences("data_quests_common.xml").putInteger("nextQuestIndex", 7)
                .putString("quests", "[{index:0,progress:0},{index:1,progress:0},{index:6,progress:10}]").flush();
        app = GameHarness.boot();
        Array<QuestData> quests = app.getGameData().getSelectedMapData().getQuestsData().getActiveQuests();
        assertEquals(QuestType.WIN_BATTLES, quests.get(2).getType());

        // Claiming slot 2 replaces it with the next quest. That quest must already be complete,
        // because land 1 is explored in the save.
        app.getGameLogic().onQuestRewardClaimed(quests.get(2));

        assertEquals(QuestType.EXPLORE_LAND, quests.get(2).getType());
        assertTrue(quests.get(2).isCompleted());
    }

    @Test
    public void coinsCountAsWholeCoinsEarnedAndSpendingTakesNothingBack() {
        App app = Play.bootPlayed();
        QuestData earn = app.getGameData().getSelectedMapData().getQuestsData().getActiveQuests().get(2);
        assertEquals(QuestType.EARN_COINS, earn.getType());

        // Five gains of 0.25 make 1.25 coins, so progress is 1.
        for (int i = 0; i < 5; i++) app.getGameLogic().changeCoins(0.25, AnalyticsEvents.SoftEarn.Source.MAP_COINS);
        assertEquals(1, earn.getProgress());
        // Spending 10 leaves progress at 1.
        app.getGameLogic().changeCoins(-10, null);
        assertEquals(1, earn.getProgress());
        // Another 0.75 brings the gains to 2.0, so progress is 2.
        app.getGameLogic().changeCoins(0.75, AnalyticsEvents.SoftEarn.Source.MAP_COINS);
        assertEquals(2, earn.getProgress());
    }
}
