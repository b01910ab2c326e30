package lv.yarr.defence.screens.game.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.MimicActor;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.MessagePopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.ShopPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.UnlockLandsController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.controllers.EnemySpawnController;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.HeadlessGdx;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.findByText;
import static lv.yarr.testsupport.GameHarness.frames;
import static lv.yarr.testsupport.GameHarness.highlighted;
import static lv.yarr.testsupport.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TutorialControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    /** The part index the tutorial saved. */
    private static int savedPart() {
        return Gdx.app.getPreferences("tutorial").getInteger("index", -1);
    }

    /** The tutorial's skeleton (tut-arrow, tut-hand) shown in the layer, or null. */
    private static SkeletonGroup skeleton(Group layer, String name) {
        for (Actor actor : layer.getChildren()) {
            if (actor instanceof SkeletonGroup && name.equals(((SkeletonGroup) actor).getSkeleton().getData().getName())) {
                return (SkeletonGroup) actor;
            }
        }
        return null;
    }

    /** Counts the tutorial's skeletons of the name in the layer. */
    private static int skeletons(Group layer, String name) {
        int count = 0;
        for (Actor actor : layer.getChildren()) {
            if (actor instanceof SkeletonGroup && name.equals(((SkeletonGroup) actor).getSkeleton().getData().getName())) count++;
        }
        return count;
    }

    /** A finger drags the pane's building by its picture onto the tile. */
    private static void drag(App app, Actor building, BuildingType type, int tileX, int tileY) {
        Vector2 from = building.localToScreenCoordinates(new Vector2(building.getWidth() / 2, building.getHeight() / 2));
        Vector2 to = Play.dropPoint(app, type, tileX, tileY);
        app.getInput().touchDown((int) from.x, (int) from.y, 0, 0);
        for (int i = 1; i <= 10; i++) {
            app.getInput().touchDragged((int) (from.x + (to.x - from.x) * i / 10), (int) (from.y + (to.y - from.y) * i / 10), 0);
            frames(app, 1);
        }
        app.getInput().touchUp((int) to.x, (int) to.y, 0, 0);
        frames(app, 1);
    }

    /** Saves the level and the tutorial part, as a player who got there has them, and starts the game. */
    private static App bootAt(int level, int part) {
        return bootAt(level, part, true);
    }

    /** As {@link #bootAt(int, int)}; migrated false: the index was saved before the skills part came. */
    private static App bootAt(int level, int part, boolean migrated) {
        HeadlessGdx.start();
        if (App.isInst()) App.inst().dispose();
        HeadlessGdx.clearPreferences();
        Gdx.app.getPreferences("gdpr.xml").putBoolean("first_time_shown", true).flush();
        Gdx.app.getPreferences("hud_discovery.xml").putBoolean("completed", true).flush();
        Gdx.app.getPreferences("tutorial").putBoolean("completed", true).flush();
        App app = GameHarness.boot();
        app.getGameData().getSelectedMapData().setLevel(level);
        app.pause();
        Gdx.app.getPreferences("tutorial").putBoolean("completed", false).putBoolean("migrationSkills", migrated)
                .putInteger("index", part).flush();
        return GameHarness.boot();
    }

    /** True when a ghost copy of the actor lies over the stage point. */
    private static boolean ghostOver(Group layer, Actor actor, Vector2 stagePoint) {
        for (Actor child : layer.getChildren()) {
            if (child instanceof MimicActor && ((MimicActor) child).getActor() == actor
                    && child.getX() <= stagePoint.x && stagePoint.x <= child.getX() + child.getWidth()
                    && child.getY() <= stagePoint.y && stagePoint.y <= child.getY() + child.getHeight()) return true;
        }
        return false;
    }

    /** A shown actor of the name in the group, or null. */
    private static Actor shown(Group group, String name) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (name.equals(actor.getName())) return actor;
            if (actor instanceof Group) {
                Actor found = shown((Group) actor, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aFreshPlayerIsLedThroughTheFirstPartsAndANewStartResumesThere() {
        App app = GameHarness.bootFresh(new DesktopActionResolver());
        tap(findByText(GameHarness.gdprOverlay(app).getStage().getRoot(), "Accept all"));
        frames(app, 30);
        GameScreen screen = GameHarness.gameScreen(app);
        HudController hud = screen.getSystem(HudController.class);
        Group effects = hud.getEffectsAboveHud();
        Actor fight = hud.getTopHud().getBtnMission();

        // Part 0: an arrow points up at the glowing fight button.
        assertEquals(0, savedPart());
        assertTrue(highlighted(fight));
        Vector2 buttonFoot = fight.localToStageCoordinates(new Vector2(fight.getWidth() / 2, 0));
        SkeletonGroup arrow = skeleton(effects, "tut-arrow");
        assertEquals(buttonFoot, new Vector2(arrow.getX(), arrow.getY()));
        tap(fight);
        frames(app, 5);
        assertEquals(GamePhase.MISSION, screen.getSessionData().getGamePhase());
        assertEquals(1, savedPart());
        assertFalse(highlighted(fight));
        assertNull(skeleton(effects, "tut-arrow"));

        // Part 1: the battle pauses and a hand drags a cannon from the pane to its place.
        TutorialController tutorial = screen.getSystem(TutorialController.class);
        assertTrue(Play.until(app, tutorial::isCurrentPartStarted, 10));
        assertTrue(screen.getSystem(PauseSystem.class).isPauseActive());
        frames(app, 30);
        assertNotNull(skeleton(effects, "tut-hand"));
        // The finger takes the cannon where the hand shows, through the ghost cannon lying on it.
        Actor cannon = hud.getBottomHud().getBuildingActor(BuildingType.CANNON);
        Vector2 middle = cannon.localToStageCoordinates(new Vector2(cannon.getWidth() / 2, cannon.getHeight() / 2));
        assertTrue(ghostOver(effects, cannon, middle));
        drag(app, cannon, BuildingType.CANNON, 8, 8);
        assertNotNull(Play.building(app, 8, 8));
        assertNull(skeleton(effects, "tut-hand"));

        // An arrow over the new cannon: its construction is finished with gems, which ends the part.
        assertNotNull(skeleton(effects, "tut-arrow"));
        Play.play(app, 1);
        tap(shown(screen.getSystem(WorldStageSystem.class).getStage().getRoot(), "btnSpeedupPremium"));
        frames(app, 5);
        assertEquals(2, savedPart());
        assertFalse(screen.getSystem(PauseSystem.class).isPauseActive());
        assertNull(skeleton(effects, "tut-arrow"));

        // A new start goes on with part 2, which waits for level 2; part 0 does not come back.
        app.pause();
        app = GameHarness.boot();
        screen = GameHarness.gameScreen(app);
        assertEquals(2, savedPart());
        assertFalse(screen.getSystem(TutorialController.class).isCompleted());
        assertFalse(highlighted(screen.getSystem(HudController.class).getTopHud().getBtnMission()));
        assertNull(skeleton(screen.getSystem(HudController.class).getEffectsAboveHud(), "tut-arrow"));
    }

    @Test
    public void theLandPartOpensTheFirstPortalAndThePortalPartSendsThePlayerToFightIt() {
        // A player at level 10 whose tutorial stands at part 14, the first land unlock.
        App app = bootAt(10, 14);
        GameScreen screen = GameHarness.gameScreen(app);
        HudController hud = screen.getSystem(HudController.class);
        UnlockLandsController lands = screen.getSystem(TileLayerRenderSystem.class).getUnlockLandsController();

        // Part 14: the land is unlocked with coins, then its exploration finished with gems, each
        // button pointed at in turn.
        assertEquals(14, savedPart());
        frames(app, 10);
        assertEquals(1, skeletons(hud.getEffectsAboveHud(), "tut-arrow"));
        tap(lands.getCashBtnController().getBtn());
        frames(app, 5);
        tap(lands.getPremiumSpeedupBtnController().getBtn());
        frames(app, 5);
        assertEquals(1, app.getGameData().getSelectedMapData().getExplorationLvl());

        // Part 15: the camera goes to the new portal; arrows point at it and at the glowing fight
        // button, and the portal's reward shows.
        assertEquals(15, savedPart());
        frames(app, 30);
        Actor fight = hud.getTopHud().getBtnMission();
        assertTrue(highlighted(fight));
        assertEquals(2, skeletons(hud.getEffectsAboveHud(), "tut-arrow"));
        assertTrue(hud.getViewControllers().get(MessagePopupViewController.class).isShown());
        assertTrue(screen.getSystem(EnemySpawnController.class).isSpawnActive());

        tap(fight);
        frames(app, 5);
        assertEquals(GamePhase.MISSION, screen.getSessionData().getGamePhase());
        assertEquals(16, savedPart());
        assertEquals(0, skeletons(hud.getEffectsAboveHud(), "tut-arrow"));
        assertFalse(highlighted(fight));
    }

    @Test
    public void theHarvesterPartLeadsThroughTheTechnologyUnlockToTheFirstHarvester() {
        App app = bootAt(2, 2);
        GameScreen screen = GameHarness.gameScreen(app);
        HudController hud = screen.getSystem(HudController.class);

        // The tech button is pointed at; in its popup, the harvester's unlock button.
        Actor tech = hud.getTopHud().getBtnTech();
        assertTrue(highlighted(tech));
        tap(tech);
        frames(app, 10);
        TechnologyPopupViewController popup = hud.getTechnologyPopup();
        Actor unlock = popup.findUpgradeButton(Technology.HARVESTER);
        assertTrue(unlock.isVisible());
        assertTrue(highlighted(unlock));
        Vector2 buttonTop = unlock.localToStageCoordinates(new Vector2(unlock.getWidth() / 2, unlock.getHeight()));
        SkeletonGroup arrow = skeleton(hud.getEffectsAboveEverything(), "tut-arrow");
        assertEquals(buttonTop, new Vector2(arrow.getX(), arrow.getY()));
        tap(unlock);
        frames(app, 10);
        assertEquals(ResearchState.UNLOCKED, app.getGameData().getTechnologiesData().getTechnologyData(Technology.HARVESTER).getResearchState());
        Play.tapHud(app, "btnOk");
        frames(app, 10);
        assertFalse(popup.isShown());

        // Then a hand drags a harvester to its place; the harvester's construction is finished
        // with gems.
        assertNotNull(skeleton(hud.getEffectsAboveHud(), "tut-hand"));
        drag(app, hud.getBottomHud().getBuildingActor(BuildingType.HARVESTER), BuildingType.HARVESTER, 12, 1);
        assertNotNull(Play.building(app, 12, 1));
        Play.play(app, 1);
        tap(shown(screen.getSystem(WorldStageSystem.class).getStage().getRoot(), "btnSpeedupPremium"));
        frames(app, 5);
        assertEquals(3, savedPart());
    }

    @Test
    public void theHarvesterUpgradePartStartsAtTheTechButtonWhileProductionIsLocked() {
        App app = bootAt(6, 10);
        GridPoint2 tile = Play.allowedTile(app, BuildingType.HARVESTER);
        app.getGameLogic().build(BuildingType.HARVESTER, tile.x, tile.y, true, 0, true);
        app.pause();
        app = GameHarness.boot();
        frames(app, 10);
        assertTrue(highlighted(GameHarness.gameScreen(app).getSystem(HudController.class).getTopHud().getBtnTech()));
    }

    @Test
    public void anIndexSavedBeforeTheSkillsPartCameMovesUpByOneOnce() {
        // Saved as 10 (then the wall part, which waits for level 7), it names the same part as 11.
        App app = bootAt(6, 10, false);
        assertEquals(11, savedPart());
        app.pause();
        GameHarness.boot();
        assertEquals(11, savedPart());
    }

    @Test
    public void theShopsFreeGemsEndTheTutorialForGood() {
        App app = bootAt(13, 18);
        HudController hud = GameHarness.gameScreen(app).getSystem(HudController.class);
        frames(app, 10);
        Actor shop = hud.getTopHud().getBtnMission().getStage().getRoot().findActor("btnShop");
        assertTrue(highlighted(shop));
        tap(shop);
        frames(app, 10);
        Actor claim = hud.getViewControllers().get(ShopPopupViewController.class).getBtnFreePremium();
        assertTrue(highlighted(claim));
        tap(claim);
        frames(app, 10);
        assertTrue(Gdx.app.getPreferences("tutorial").getBoolean("completed", false));
        assertTrue(GameHarness.gameScreen(app).getSystem(TutorialController.class).isCompleted());

        app.pause();
        app = GameHarness.boot();
        assertTrue(GameHarness.gameScreen(app).getSystem(TutorialController.class).isCompleted());
        assertFalse(GameHarness.gameScreen(app).getSystem(TutorialController.class).isCurrentPartStarted());
    }
}
