/*
 * Drives whole fights through the HUD: starting one with the fight button, stopping it with
 * construction mode and speeding it up, winning and claiming, losing with or without an extra-life
 * video, and retiring. Each test boots a played game through Play, optionally changing the saved
 * data in a setup callback, taps HUD actors by name and advances frames until popups appear. The
 * static helpers serve as setup: defendThePath builds ready cannons for a harder level, and
 * weakBase is passed as the callback so the base falls in the first fight. Play.end runs after
 * each test.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lv.yarr.defence.App;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.DefeatPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.PreLevelPopupController;
import lv.yarr.defence.screens.game.controllers.hud.RetirePopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.VictoryPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.events.BaseDestroyedEvent;
import lv.yarr.defence.screens.game.events.ShowRetirePopupEvent;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A fight from the fight button to its end. */
public class MissionTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theFightButtonStartsTheMissionAfterTheLevelBanner() {
        App app = Play.bootPlayed();
        GameScreen screen = Play.screen(app);

        // Tapping the fight button switches to the mission phase at once, but enemies arrive only
        // after the pre-level banner, so none exist yet.
        Play.tapHud(app, "btnMission");

        assertEquals(GamePhase.MISSION, screen.getSessionData().getGamePhase());
        assertTrue(Play.view(app, PreLevelPopupController.class).isShown());
        assertEquals("Level 1", Play.<Label>hud(app, "levelLabelContent").getText().toString());
        assertFalse(Play.hud(app, "btnMission").isVisible());
        assertTrue(Play.hud(app, "btnConstruction").isVisible());
        assertEquals(0, Play.enemies(app).size);

        // Play.until runs play until the condition holds or its limit passes; by then the banner
        // has closed and the level's total is six enemies.
        assertTrue(Play.until(app, () -> Play.enemies(app).size > 0, 5));
        assertFalse(Play.view(app, PreLevelPopupController.class).isShown());
        assertEquals(6, screen.getSystem(MissionPhaseController.class).getTotalEnemies());
    }

    @Test
    public void constructionStopsTheFightAndDoubleSpeedHurriesIt() {
        App app = Play.bootPlayed();
        Play.startFight(app);
        // The first enemy's position component is kept and read again after each stretch of
        // frames.
        PositionComponent enemy = Play.enemies(app).first().getPos();
        GameHarness.frames(app, 30);

        // Construction mode halts the fight: the position copied after the tap is unchanged 30
        // frames later.
        Play.tapHud(app, "btnConstruction");
        Vector2 stopped = enemy.get(new Vector2());
        GameHarness.frames(app, 30);
        assertEquals(stopped, enemy.get(new Vector2()));

        // The second tap resumes the fight; the distance covered in 15 frames at normal speed is
        // the baseline for double speed.
        Play.tapHud(app, "btnConstruction");
        Vector2 from = enemy.get(new Vector2());
        GameHarness.frames(app, 15);
        float normal = from.dst(enemy.getX(), enemy.getY());
        Play.tapHud(app, "btnAccelerate");
        // enemy.get(from) reuses the vector to restart the measurement from the current position.
        enemy.get(from);
        GameHarness.frames(app, 15);
        float fast = from.dst(enemy.getX(), enemy.getY());
        assertTrue(normal > 0);
        // Double speed covers twice the distance in the same 15 frames, within 20% of the normal
        // distance; a normal 3.0 allows 5.4 to 6.6.
        assertEquals(2 * normal, fast, normal * 0.2f);

        // Both are off again once the fight is over.
        Play.tapHud(app, "btnConstruction");
        // Two frames after the battle is ended directly, neither construction mode nor
        // acceleration is still set.
        Play.screen(app).getSystem(MissionPhaseController.class).forceFinishBattle(false);
        GameHarness.frames(app, 2);
        assertFalse(Play.screen(app).getSessionData().isConstructionModeEnabled());
        assertFalse(Play.screen(app).getSessionData().isAccelerationEnabled());
    }

    @Test
    public void theLastEnemyGoneWinsTheLevelAndClaimPaysTheReward() {
        App app = Play.bootPlayed();
        MapData map = app.getGameData().getSelectedMapData();
        // The reward is evaluated for level 1 before the fight starts, the level being played.
        double reward = GameMath.evalRewardForMission(Play.screen(app), 1);
        Play.startFight(app);

        VictoryPopupViewController victory = Play.view(app, VictoryPopupViewController.class);
        // framesUntil advances single frames, up to 3000, until the victory popup shows; it pauses
        // the game while shown.
        assertTrue(Play.framesUntil(app, victory::isShown, 3000));
        assertTrue(Play.screen(app).getSystem(PauseSystem.class).isPauseActive());
        // Coins are read after the victory, so the comparison below covers only the claimed
        // reward.
        double coins = map.getCoins();

        // Claiming closes the popup, moves to level 2, pays the reward and returns to the idle
        // phase with the pause lifted.
        Play.tapHud(app, "btnClaim");

        assertFalse(victory.isShown());
        assertEquals(2, map.getLevel());
        assertEquals(coins + reward, map.getCoins(), 1e-6);
        assertEquals(GamePhase.IDLE, Play.screen(app).getSessionData().getGamePhase());
        assertFalse(Play.screen(app).getSystem(PauseSystem.class).isPauseActive());
    }

    @Test
    public void theRewardedVideoOnTheVictoryPopupTriplesTheReward() {
        App app = Play.bootPlayed(setup -> {
            // The double is offered from level 5 on.
            setup.getGameData().getSelectedMapData().setLevel(6);
            // The setup also adds 1000 coins, which the cannons built below can spend.
            setup.getGameLogic().changeCoins(1000, null);
        });
        MapData map = app.getGameData().getSelectedMapData();
        // The cannons go up and are made ready before the reward is evaluated and the fight
        // starts.
        defendThePath(app);
        double reward = GameMath.evalRewardForMission(Play.screen(app), 6);
        Play.startFight(app);
        VictoryPopupViewController victory = Play.view(app, VictoryPopupViewController.class);
        assertTrue(Play.framesUntil(app, victory::isShown, 6000));
        assertTrue(Play.hud(app, "doubleContainer").isVisible());
        // The double-reward content becomes visible only once a rewarded video is ready, so it is
        // polled for.
        assertTrue(Play.until(app, () -> Play.hud(app, "doubleMoneyReadyContent").isVisible(), 5));

        Play.tapHud(app, "btnDoubleReward");
        // The desktop ads service closes the video with a reward after 2 s.
        assertTrue(Play.until(app, () -> Play.hud(app, "claimContainer").isVisible()
                && Play.<Label>hud(app, "lblReward").getText().toString().equals("x" + FormattingUtils.formatMoney(reward * 3)), 5));
        double coins = map.getCoins();
        Play.tapHud(app, "btnClaim");

        // The label showed the tripled reward formatted as money with an x prefix, and claiming
        // pays exactly three times the reward and moves on to level 7.
        assertEquals(coins + reward * 3, map.getCoins(), 1e-6);
        assertEquals(7, map.getLevel());
        assertEquals(GamePhase.IDLE, Play.screen(app).getSessionData().getGamePhase());
    }

    @Test
    public void aDestroyedBaseLosesTheFightAndRestoresHalfItsHp() {
        // weakBase runs as the setup callback, so the base starts the fight at low HP.
        App app = Play.bootPlayed(MissionTest::weakBase);
        BuildingComponent base = BuildingComponent.get(Play.screen(app).getSystem(BaseController.class).getBase());
        int[] destroyed = new int[1];
        // A one-element array lets the lambda count BaseDestroyedEvent dispatches.
        Play.screen(app).getEvents().addHandler((event, params) -> destroyed[0]++, BaseDestroyedEvent.class);
        Play.startFight(app);

        DefeatPopupViewController defeat = Play.view(app, DefeatPopupViewController.class);
        // The defeat popup comes while enemies remain on the field, with the base at zero HP and
        // its destroyed event sent exactly once.
        assertTrue(Play.framesUntil(app, defeat::isShown, 3000));
        assertEquals(0, base.getHp(), 0);
        assertEquals(1, destroyed[0]);
        assertTrue(Play.enemies(app).size > 0);

        // Declining the extra life, found by its button text, ends the fight: enemies are removed,
        // the base gets half its maximum HP back and the level stays at 1.
        GameHarness.tap(GameHarness.findByText(Play.hud(app, "popupHolder"), "No, thanks"));
        GameHarness.frames(app, 5);

        assertFalse(defeat.isShown());
        assertEquals(GamePhase.IDLE, Play.screen(app).getSessionData().getGamePhase());
        assertEquals(0, Play.enemies(app).size);
        assertEquals(base.getMaxHp() * 0.5f, base.getHp(), 0.1f);
        assertEquals(1, app.getGameData().getSelectedMapData().getLevel());
        assertFalse(Play.screen(app).getSystem(PauseSystem.class).isPauseActive());
    }

    @Test
    public void anExtraLifeVideoGoesOnWithTheBaseRepaired() {
        App app = Play.bootPlayed(MissionTest::weakBase);
        BuildingComponent base = BuildingComponent.get(Play.screen(app).getSystem(BaseController.class).getBase());
        Play.startFight(app);
        DefeatPopupViewController defeat = Play.view(app, DefeatPopupViewController.class);
        assertTrue(Play.framesUntil(app, defeat::isShown, 3000));
        // The desktop ads service has a video 2.5 s after it was asked for one.
        assertTrue(Play.until(app, () -> Play.hud(app, "btnExtraLife").isVisible(), 5));
        // The popup title is checked once the extra-life button shows.
        assertEquals("LAST CHANCE?", Play.<Label>hud(app, "dialogTitle").getText().toString());

        // Watching the video closes the popup within the limit; the fight goes on in the mission
        // phase, with the base back at full HP and enemies still present.
        Play.tapHud(app, "btnExtraLife");
        assertTrue(Play.until(app, () -> !defeat.isShown(), 4));

        assertEquals(GamePhase.MISSION, Play.screen(app).getSessionData().getGamePhase());
        assertEquals(base.getMaxHp(), base.getHp(), 0.01f);
        assertTrue(Play.enemies(app).size > 0);
        assertFalse(Play.screen(app).getSystem(PauseSystem.class).isPauseActive());
    }

    @Test
    public void anExtraLifeVideoThatDoesNotPlayLeavesOkToEndTheFight() {
        App app = Play.bootPlayed(MissionTest::weakBase);
        Play.startFight(app);
        DefeatPopupViewController defeat = Play.view(app, DefeatPopupViewController.class);
        assertTrue(Play.framesUntil(app, defeat::isShown, 3000));
        assertTrue(Play.until(app, () -> Play.hud(app, "btnExtraLife").isVisible(), 5));
        // Another placement takes the loaded video just before the tap.
        app.getActionResolver().getAds().showRewardedVideo("other", watched -> { });

        // With the video taken, the extra-life tap does not revive the base; after 1.2 s of play
        // the OK button is offered and closes the popup.
        Play.tapHud(app, "btnExtraLife");
        Play.play(app, 1.2f);
        assertTrue(Play.hud(app, "btnOk").isVisible());
        Play.tapHud(app, "btnOk");
        assertFalse(defeat.isShown());
    }

    @Test
    public void retiringEndsTheFightWithoutTheLevel() {
        App app = Play.bootPlayed();
        Play.startFight(app);
        // The Retire button is never shown: the popup opens on its event.
        assertFalse(Play.hud(app, "btnRetire").isVisible());
        // Dispatching the event directly opens the retire popup, which pauses the game.
        ShowRetirePopupEvent.dispatch(Play.screen(app).getEvents());
        GameHarness.frames(app, 5);
        assertTrue(Play.view(app, RetirePopupViewController.class).isShown());
        assertTrue(Play.screen(app).getSystem(PauseSystem.class).isPauseActive());

        // Retiring ends the fight without passing the level: phase idle, no enemies, level still
        // 1, pause lifted.
        GameHarness.tap(GameHarness.findByText(Play.hud(app, "popupHolder"), "RETIRE"));
        GameHarness.frames(app, 5);

        assertEquals(GamePhase.IDLE, Play.screen(app).getSessionData().getGamePhase());
        assertEquals(0, Play.enemies(app).size);
        assertEquals(1, app.getGameData().getSelectedMapData().getLevel());
        assertFalse(Play.screen(app).getSystem(PauseSystem.class).isPauseActive());
    }

    /** Three cannons by the enemies' way up to the base, built and ready. */
    static void defendThePath(App app) {
        // Tiles as x, y pairs.
        int[][] tiles = {{5, 7}, {9, 7}, {5, 4}};
        for (int[] tile : tiles) {
            Play.dragBuilding(app, BuildingType.CANNON, tile[0], tile[1]);
            // Each cannon's build timer is finished, so it is ready before the fight starts.
            Play.finishTimer(app, Play.building(app, tile[0], tile[1]));
        }
    }

    /** A base with a tenth of its HP left from an earlier fight. */
    static void weakBase(App app) {
        // Called as a setup callback, so the rate is set on the saved base data before play
        // begins.
        app.getGameData().getSelectedMapData().getBase().setHpRate(0.1f);
    }
}
