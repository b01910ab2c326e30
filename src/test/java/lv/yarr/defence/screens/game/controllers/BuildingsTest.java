/*
 * Drives buildings through the inputs a player uses. Tests drag from the HUD, long-press and drag
 * a placed building, tap its tip to open the upgrade popup, and tap the premium, upgrade and
 * remove buttons. Each test boots a played game with Play.bootPlayed, sometimes with a setup
 * callback run first that unlocks research or adds coins. The tests then check map data, entity
 * components and HUD popups after a few frames. unlockEverything and unlockUpgrade are public so
 * other tests can unlock research through the same game logic calls.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.UpgradePopupViewController;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;
import lv.yarr.defence.screens.game.entities.controllers.CannonController;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Placing, moving, timing, upgrading and removing buildings as a player does. */
public class BuildingsTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void draggingABuildingOntoAnAllowedTileBuildsItForItsPrice() {
        App app = Play.bootPlayed();
        MapData map = app.getGameData().getSelectedMapData();
        double coins = map.getCoins();
        // The price is evaluated from the game data before the drag, so the coin drop can be
        // compared with it.
        double price = GameMath.evalPrice(app.getGameData(), BuildingType.CANNON);
        GridPoint2 tile = Play.allowedTile(app, BuildingType.CANNON);

        Play.dragBuilding(app, BuildingType.CANNON, tile.x, tile.y);

        assertEquals(coins - price, map.getCoins(), 1e-6);
        Entity cannon = Play.building(app, tile.x, tile.y);
        assertNotNull(cannon);
        BuildingComponent cBuilding = BuildingComponent.get(cannon);
        assertEquals(BuildingType.CANNON, cBuilding.getBuildingType());
        // A newly placed building starts under construction, with timer time left rather than
        // finished.
        assertTrue("construction timer", cBuilding.isBuildingInProcess() && cBuilding.getUpgradeTimeLeftSec() > 0);

        // Pausing lets the state be saved; the second boot reads the cannon back at the same tile
        // and the coins at the same total.
        app.pause();
        app = GameHarness.boot();
        // first() relies on this cannon being the only one on the map after the played boot.
        CannonData saved = app.getGameData().getSelectedMapData().getCannons().first();
        assertEquals(tile, new GridPoint2(saved.getX(), saved.getY()));
        assertEquals(coins - price, app.getGameData().getSelectedMapData().getCoins(), 1e-6);
    }

    @Test
    public void aTakenTileOrTooFewCoinsBuildNothing() {
        App app = Play.bootPlayed();
        MapData map = app.getGameData().getSelectedMapData();
        int buildings = map.getBuildings().size;
        double coins = map.getCoins();
        // The base occupies its own tile, so buildAllowed must refuse a 2x2 area there.
        GridPoint2 base = new GridPoint2(map.getBase().getX(), map.getBase().getY());
        assertFalse(Play.screen(app).getSystem(GameMapController.class).buildAllowed(
                GridArea.SQUARE_2x2, base.x, base.y));

        Play.dragBuilding(app, BuildingType.CANNON, base.x, base.y);
        assertEquals(buildings, map.getBuildings().size);
        assertEquals(coins, map.getCoins(), 1e-6);

        // changeCoins takes a delta: adding 1 - coins leaves exactly 1, for example 250 plus -249,
        // too few for a cannon.
        app.getGameLogic().changeCoins(1 - coins, null);
        GridPoint2 free = Play.allowedTile(app, BuildingType.CANNON);
        Play.dragBuilding(app, BuildingType.CANNON, free.x, free.y);
        assertEquals(buildings, map.getBuildings().size);
        assertEquals(1, map.getCoins(), 1e-6);
        // The too-poor drag leaves no building at the free tile and no change in coins.
        assertNull(Play.building(app, free.x, free.y));
    }

    @Test
    public void longPressAndDragMovesABuilding() {
        App app = Play.bootPlayed();
        Entity cannon = Play.build(app, BuildingType.CANNON);
        BuildingComponent cBuilding = BuildingComponent.get(cannon);
        // The construction timer is ended first, so the long press acts on a finished building.
        Play.finishTimer(app, cannon);
        GridPoint2 from = new GridPoint2(cBuilding.getTileX(), cBuilding.getTileY());
        // The target three tiles right and up is checked as allowed first, so a failed move cannot
        // be blamed on a blocked tile.
        GridPoint2 to = new GridPoint2(from.x + 3, from.y + 3);
        assertTrue(Play.screen(app).getSystem(GameMapController.class).buildAllowed(
                GridArea.SQUARE_2x2, to.x, to.y));

        // The finger lands on the centre of the building's actor, converted from local to screen
        // coordinates as the input expects.
        Vector2 finger = Play.actor(cannon).localToScreenCoordinates(new Vector2(Play.actor(cannon).getWidth() / 2f, Play.actor(cannon).getHeight() / 2f));
        app.getInput().touchDown((int) finger.x, (int) finger.y, 0, 0);
        // Holding for 0.6 seconds of game time before dragging makes the press a long press.
        Play.play(app, 0.6f);
        Vector2 drop = Play.dropPoint(app, BuildingType.CANNON, to.x, to.y);
        app.getInput().touchDragged((int) drop.x, (int) drop.y, 0);
        // One frame between the drag and the release lets the dragged position register before the
        // drop.
        GameHarness.frames(app, 1);
        app.getInput().touchUp((int) drop.x, (int) drop.y, 0, 0);
        GameHarness.frames(app, 2);

        BuildingData data = cBuilding.getBuildingData();
        assertEquals(to, new GridPoint2(data.getX(), data.getY()));
        assertSame(cannon, Play.building(app, to.x, to.y));
        assertNull(Play.building(app, from.x, from.y));
        // Besides the data, the entity's position must equal where BuildingController places a
        // cannon on the target tile.
        Vector2 expected = Play.screen(app).getSystem(BuildingController.class).getTargetBuildingPosition(to.x, to.y, BuildingType.CANNON);
        assertEquals(expected, PositionComponent.get(cannon).get());
    }

    @Test
    public void aTapOnTheLowerHalfOfABuildingReachesItThroughItsHpBar() {
        App app = Play.bootPlayed();
        Entity cannon = Play.build(app, BuildingType.CANNON);
        Play.finishTimer(app, cannon);

        // A quarter of the height from the bottom falls in the lower half, covered by the HP bar;
        // the tap must still reach the building and show its tip.
        Vector2 finger = Play.actor(cannon).localToScreenCoordinates(new Vector2(Play.actor(cannon).getWidth() / 2f, Play.actor(cannon).getHeight() / 4f));
        app.getInput().touchDown((int) finger.x, (int) finger.y, 0, 0);
        app.getInput().touchUp((int) finger.x, (int) finger.y, 0, 0);
        Play.tapShownTip(app, cannon, "tip-upgrade");

        assertTrue(upgradePopup(app).isShown());
    }

    @Test
    public void premiumSkipEndsTheConstructionAndTheUpgradeTimers() {
        // The setup unlocks the cannon speed upgrade and adds 1000 coins before the boot, so the
        // upgrade can be bought later.
        App app = Play.bootPlayed(setup -> {
            unlockUpgrade(setup, Technology.CANNON, CannonUpgradeType.SPEED);
            setup.getGameLogic().changeCoins(1000, null);
        });
        double premium = app.getGameData().getPremiumCurrencyAmount();
        Entity cannon = Play.build(app, BuildingType.CANNON);
        BuildingComponent cBuilding = BuildingComponent.get(cannon);
        CannonController.CannonNode node = Play.screen(app).getSystem(CannonController.class).findNode(cannon);
        // Two frames let the cannon's node and its premium button appear before the tap.
        GameHarness.frames(app, 2);

        // The first premium tap ends the construction timer and costs 1 premium unit.
        GameHarness.tap(node.getPremiumSpeedupBtnController().getBtn());
        assertTrue(Play.until(app, () -> !cBuilding.isUpgrading(), 1));
        assertEquals(premium - 1, app.getGameData().getPremiumCurrencyAmount(), 1e-6);

        Play.tapTip(app, cannon, "tip-upgrade");
        GameHarness.tap(upgradePopup(app).findUpgradeButton(CannonUpgradeType.SPEED));
        GameHarness.frames(app, 2);
        assertTrue(cBuilding.isUpgrading());
        // The speed upgrade needs over 20 seconds, so its ending within the 1 second waited next
        // shows the skip worked.
        assertTrue(cBuilding.getUpgradeTimeLeftSec() > 20);

        GameHarness.tap(node.getPremiumSpeedupBtnController().getBtn());
        assertTrue(Play.until(app, () -> !cBuilding.isUpgrading(), 1));
        assertEquals(1, ((CannonData) cBuilding.getBuildingData()).getSpeedUpgradeLvl());
        // Two skips cost 2 premium units in total, and the speed level becomes 1.
        assertEquals(premium - 2, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
    }

    @Test
    public void theUpgradePopupOfEveryBuildingKindUpgradesItsModules() {
        // Everything is unlocked and 1e7 coins are added, so every kind in the table can be built
        // and upgraded.
        App app = Play.bootPlayed(setup -> {
            unlockEverything(setup);
            setup.getGameLogic().changeCoins(1e7, null);
        });
        MapData map = app.getGameData().getSelectedMapData();
        // Each row pairs a building type with the modules its popup must list; the cannon lists
        // speed, damage and range, and the 1x2 wall lists none.
        Object[][] kinds = {
                {BuildingType.CANNON, new UpgradeType[]{CannonUpgradeType.SPEED, CannonUpgradeType.DAMAGE, CannonUpgradeType.RANGE}},
                {BuildingType.FREEZE_CANNON, FreezeCannonUpgradeType.values()},
                {BuildingType.HARVESTER, HarvesterUpgradeType.values()},
                {BuildingType.COLLATERAL_CANNON, CollateralCannonUpgradeType.values()},
                {BuildingType.LASER_CANNON, LaserCannonUpgradeType.values()},
                {BuildingType.ROCKET_CANNON, RocketCannonUpgradeType.values()},
                {BuildingType.MULTIPLEXER, MultiplexerUpgradeType.values()},
                {BuildingType.WALL_1x2, new UpgradeType[0]},
        };
        for (Object[] kind : kinds) {
            BuildingType type = (BuildingType) kind[0];
            UpgradeType[] modules = (UpgradeType[]) kind[1];
            Entity building = Play.build(app, type);
            assertNotNull(type.toString(), building);
            Play.finishTimer(app, building);
            Play.tapTip(app, building, "tip-upgrade");
            UpgradePopupViewController popup = upgradePopup(app);
            assertTrue(type.toString(), popup.isShown());
            for (UpgradeType module : modules) {
                assertNotNull(type + " " + module, popup.findUpgradeController(module));
            }
            // A kind without modules shows a popup titled MANAGE, which btnClose hides before the
            // loop goes to the next kind.
            if (modules.length == 0) {
                assertEquals("MANAGE", Play.<Label>hud(app, "lblTitle").getText().toString());
                Play.tapHud(app, "btnClose");
                assertFalse(popup.isShown());
                continue;
            }

            // The first module's price is read from its handler before the tap, to check that the
            // coins fall by that much.
            double price = popup.findUpgradeController(modules[0]).getUpgradeHandler().getUpgradePrice();
            double coins = map.getCoins();
            GameHarness.tap(popup.findUpgradeButton(modules[0]));
            GameHarness.frames(app, 2);
            // Starting an upgrade hides the popup, and the building's data keeps the module as its
            // current upgrade while the upgrade runs.
            assertFalse(popup.isShown());
            assertEquals(type.toString(), coins - price, map.getCoins(), 1e-6);
            BuildingComponent cBuilding = BuildingComponent.get(building);
            assertSame(modules[0], cBuilding.getBuildingData().getCurrentUpgrade());
            assertTrue(cBuilding.isUpgrading());
        }
    }

    @Test
    public void aCollateralCannonKeepsEachUpgradeLevelAfterARestart() {
        // A one-element array carries the tile out of the setup lambda, since a lambda cannot
        // assign a local variable it captures.
        GridPoint2[] tile = new GridPoint2[1];
        App app = Play.bootPlayed(setup -> {
            unlockEverything(setup);
            tile[0] = Play.allowedTile(setup, BuildingType.COLLATERAL_CANNON);
            // The cannon is built through game logic with levels set in its data before the boot,
            // so the component's levels afterwards must come from that data.
            CollateralCannonData data = (CollateralCannonData) setup.getGameLogic()
                    .build(BuildingType.COLLATERAL_CANNON, tile[0].x, tile[0].y, true, 0, true);
            data.setRangeUpgradeLvl(2);
            data.setCooldownUpgradeLvl(1);
        });
        CollateralCannonComponent cannon = CollateralCannonComponent.get(Play.building(app, tile[0].x, tile[0].y));
        // Damage was never set, so it stays at 0, while range and cooldown keep 2 and 1.
        assertEquals(0, cannon.getDamageUpgrade().getCurrentLevel());
        assertEquals(2, cannon.getRangeUpgrade().getCurrentLevel());
        assertEquals(1, cannon.getCooldownUpgrade().getCurrentLevel());
    }

    @Test
    public void removingABuildingRefundsItsPrice() {
        App app = Play.bootPlayed();
        MapData map = app.getGameData().getSelectedMapData();
        // Coins are read before building, since the refund must bring them back to this exact
        // total.
        double coins = map.getCoins();
        Entity cannon = Play.build(app, BuildingType.CANNON);
        Play.finishTimer(app, cannon);
        // The count is taken after building, so the removal shows as exactly one fewer.
        int buildings = map.getBuildings().size;

        Play.tapTip(app, cannon, "tip-upgrade");
        Play.tapHud(app, "btnRemove");
        // The remove button only asks for confirmation; the building count is unchanged until YES.
        assertEquals(buildings, map.getBuildings().size);
        GameHarness.tap(GameHarness.findByText(Play.hud(app, "popupHolder"), "YES"));
        // Five frames let the removal complete before the coins, the map, the engine and the popup
        // are checked.
        GameHarness.frames(app, 5);

        assertEquals(coins, map.getCoins(), 1e-6);
        assertEquals(buildings - 1, map.getBuildings().size);
        assertFalse(Play.screen(app).getEngine().getEntities().contains(cannon, true));
        assertFalse(upgradePopup(app).isShown());
    }

    static UpgradePopupViewController upgradePopup(App app) {
        // The popup controller is looked up by class among the view controllers of the current
        // game screen's HUD.
        return Play.screen(app).getSystem(HudController.class).getViewControllers().get(UpgradePopupViewController.class);
    }

    /**
     * Unlocks every technology and all their upgrades as their research ending does (the research
     * system's own calls).
     */
    public static void unlockEverything(App app) {
        Array<TechnologyData> techs = app.getGameData().getTechnologiesData().getTechnologiesData();
        for (int i = 0; i < techs.size; i++) {
            // A technology whose enum value sets exclude is skipped along with all its upgrades.
            if (techs.get(i).getTechnology().exclude) continue;
            Array<UpgradeData> upgrades = techs.get(i).getUpgrades();
            for (int j = 0; j < upgrades.size; j++) {
                unlockUpgrade(app, techs.get(i).getTechnology(), upgrades.get(j).getUpgradeType());
            }
        }
    }

    /** Unlocks the technology and one of its upgrades, as their research ending does. */
    @SuppressWarnings("unchecked")
    public static void unlockUpgrade(App app, Technology technology, UpgradeType upgrade) {
        TechnologyData tech = app.getGameData().getTechnologiesData().getTechnologyData(technology);
        // A locked technology is researched and upgraded first; an unlocked one goes straight to
        // its upgrade.
        if (tech.isLocked()) {
            app.getGameLogic().research(tech, 0);
            app.getGameLogic().upgradeTech(tech);
        }
        UpgradeData data = tech.getUpgradeData(upgrade);
        // The upgrade takes the same two steps as the technology: research, then unlock.
        app.getGameLogic().research(data, 0);
        app.getGameLogic().unlockUpgrade(tech, data);
    }
}
