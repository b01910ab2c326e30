/*
 * Exercises the technology popup end to end on a game booted with desktop purchases and a
 * RecordingResolver that logs ad calls. Each test puts resources straight into the game logic and
 * plays a few seconds so the rewarded video is ready. It then opens the popup through the top HUD
 * and taps buttons the way a finger would, scrolling the list first through tapInList. Results are
 * read back from TechnologiesData, the HUD, the resolver's ad log and saved preferences. The tests
 * cover unlocking a technology with elements, researching one of its upgrades, and the hall
 * upgrade; an ad speeds up each of them, and gems finish one.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TechnologyPopupViewControllerTest {
    @After
    public void tearDown() {
        // The App is disposed only if an instance still exists, so a test that failed before
        // booting does not throw here.
        if (App.isInst()) App.inst().dispose();
        // Ads restore the music a few seconds after a video, on the App that is gone by then.
        Timer.instance().clear();
    }

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh resolver; its
     * ads list is what the assertions search.
     */
    private final RecordingResolver resolver = new RecordingResolver();

    private App boot() {
        return GameHarness.bootPlayed(resolver, new DesktopPurchaseManager());
    }

    private static HudController hud(App app) {
        return Play.screen(app).getSystem(HudController.class);
    }

    private static TechnologyPopupViewController openTechnologies(App app) {
        // Taps the top HUD's technology button and waits five frames; the assertion fails the test
        // if the popup is not shown.
        GameHarness.tap(hud(app).getTopHud().btnTech);
        frames(app, 5);
        TechnologyPopupViewController popup = hud(app).getTechnologyPopup();
        assertTrue(popup.isShown());
        return popup;
    }

    /** Scrolls the list to the actor, as a finger does, and taps it. */
    static void tapInList(App app, Actor actor) {
        Actor pane = actor;
        while (!(pane instanceof ScrollPane)) pane = pane.getParent();
        ScrollPane scroll = (ScrollPane) pane;
        // This is the actor's origin in the coordinates of the scrolled widget, which is what
        // scrollTo expects.
        Vector2 at = actor.localToAscendantCoordinates(scroll.getActor(), new Vector2());
        scroll.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight());
        // Jumps the visual scroll straight to the target instead of animating, so the tap lands
        // where the actor now is.
        scroll.updateVisualScroll();
        frames(app, 2);
        GameHarness.tap(actor);
        frames(app, 5);
    }

    private static void giveElements(App app, Technology technology, int amount) {
        // A map with a single entry, because addElements takes amounts per technology.
        ObjectIntMap<Technology> elements = new ObjectIntMap<>();
        elements.put(technology, amount);
        app.getGameLogic().addElements(elements);
    }

    @Test
    public void elementsUnlockATechnologyWhoseResearchAnAdFinishes() {
        App app = boot();
        TechnologyData<?> freeze = app.getGameData().getTechnologiesData().getTechnologyData(Technology.FREEZE_CANNON);
        // Five elements are exactly what the unlock spends: none remain afterwards.
        giveElements(app, Technology.FREEZE_CANNON, 5);
        // The rewarded video of the desktop ads service is ready a moment after the start.
        Play.play(app, 3);

        TechnologyPopupViewController popup = openTechnologies(app);
        TechnologyPopupViewController.TechnologyItemViewController row = popup.findUnlockViewController(Technology.FREEZE_CANNON);
        tapInList(app, row.btnTechElementsUpgrade);

        // After the elements tap, no elements remain and research runs for 30 minutes, within one
        // second. No other research may start meanwhile.
        assertEquals(0, freeze.getElementsLeft());
        assertEquals(ResearchState.IN_RESEARCH, freeze.getResearchState());
        assertEquals(30 * 60, freeze.getResearchTimeLeft(), 1f);
        assertFalse(app.getGameData().getTechnologiesData().isResearchAvailable());

        tapInList(app, row.btnTechSpeedup);
        // Waits up to 5 for the ad reward to finish the research; the outcome is checked by the
        // assertions below, not by this call's result.
        Play.until(app, () -> freeze.getResearchState() == ResearchState.UNLOCKED, 5);
        frames(app, 2);
        assertTrue(resolver.ads.contains("showRewardedVideo ad_rewarded_technology_speedup", false));

        assertEquals(ResearchState.UNLOCKED, freeze.getResearchState());
        assertEquals(1, freeze.getCurrentLevel());
        assertTrue(app.getGameData().getTechnologiesData().isResearchAvailable());
        // Unlocking also adds the freeze cannon to the bottom HUD's building list.
        assertNotNull(hud(app).getBottomHud().getBuildingRootActor(BuildingType.FREEZE_CANNON));

        // The unlocked popup opens over the technology popup; OK closes it.
        TechnologyUnlockedPopupViewController unlocked = hud(app).getViewControllers().get(TechnologyUnlockedPopupViewController.class);
        assertTrue(unlocked.isShown());
        Play.tapHud(app, "btnOk");
        assertFalse(unlocked.isShown());
        assertTrue(popup.isShown());
    }

    @Test
    public void aLevelledTechnologyResearchesItsUpgradeUntilAdAndGemsFinishIt() {
        App app = boot();
        TechnologiesData technologies = app.getGameData().getTechnologiesData();
        TechnologyData<CannonUpgradeType> cannon = technologies.getTechnologyData(Technology.CANNON);
        UpgradeData<CannonUpgradeType> speed = cannon.getUpgradeData(CannonUpgradeType.SPEED);
        // The 25 elements take the cannon from level 4 to level 5 and are all spent, which enables
        // the speed upgrade.
        giveElements(app, Technology.CANNON, 25);
        Play.play(app, 3);

        TechnologyPopupViewController popup = openTechnologies(app);
        TechnologyPopupViewController.TechnologyItemViewController row = popup.findUnlockViewController(Technology.CANNON);
        TechnologyUpgradeItemViewController speedRow = popup.findUpgradeViewController(Technology.CANNON, CannonUpgradeType.SPEED);
        // Level 4 is below the level the speed upgrade needs.
        assertTrue(speedRow.btnUnlock.isDisabled());

        tapInList(app, row.btnTechElementsUpgrade);
        assertEquals(5, cannon.getCurrentLevel());
        assertEquals(0, cannon.getElementsLeft());
        assertFalse(speedRow.btnUnlock.isDisabled());

        // Starting the upgrade's research takes 45 minutes, within one second, and blocks any
        // other research.
        tapInList(app, speedRow.btnUnlock);
        assertEquals(ResearchState.IN_RESEARCH, speed.getResearchState());
        assertEquals(45 * 60, speed.getResearchTimeLeft(), 1f);
        assertFalse(technologies.isResearchAvailable());

        // The ad takes 30 minutes off; the 15 left cost 5 gems.
        tapInList(app, speedRow.btnSpeedup);
        Play.until(app, () -> speed.getResearchTimeLeft() <= 15 * 60, 5);
        // 45 - 30 = 15 minutes remain, with 5 seconds allowed for the frames played while waiting.
        assertEquals(15 * 60, speed.getResearchTimeLeft(), 5f);
        assertTrue(resolver.ads.contains("showRewardedVideo ad_rewarded_technology_item_speedup", false));
        frames(app, 2);
        // The gem completion button is not a field of the row, so it is found by name inside the
        // row's root.
        tapInList(app, ((Group) speedRow.root).findActor("btnUpgradeCompletePremium"));
        frames(app, 2);

        // The premium balance must read 5 after the gem payment.
        assertEquals(5, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        assertEquals(ResearchState.UNLOCKED, speed.getResearchState());
        // Research becomes available again once the upgrade is unlocked.
        assertTrue(technologies.isResearchAvailable());
        TechnologyUpgradeUnlockedPopupViewController unlocked = hud(app).getViewControllers().get(TechnologyUpgradeUnlockedPopupViewController.class);
        assertTrue(unlocked.isShown());
        Play.tapHud(app, "btnOk");
        assertFalse(unlocked.isShown());
    }

    @Test
    public void theHallUpgradeTakesCoinsAndTimeThatAnAdCuts() {
        App app = boot();
        TechnologiesData technologies = app.getGameData().getTechnologiesData();
        // The first hall upgrade needs one portal destroyed.
        app.getGameLogic().onEnemySpawnKilled();
        Play.play(app, 3);

        TechnologyPopupViewController popup = openTechnologies(app);
        // The hall upgrade button must be visible once that requirement is met.
        assertTrue(popup.hallUpgradeBtnContainer.isVisible());
        GameHarness.tap(popup.hallUpgradeBtn);
        frames(app, 5);

        // The upgrade leaves 30 coins on the selected map and starts a five-minute research,
        // within two seconds.
        assertEquals(30, app.getGameData().getSelectedMapData().getCoins(), 1e-6);
        assertTrue(technologies.isHallUpgradeInResearchState());
        assertEquals(5 * 60, technologies.getHallResearchTimeLeftSec(), 2f);
        assertTrue(popup.upgradeHallInProgressTable.isVisible());

        GameHarness.tap(popup.btnHallAdSpeedup);
        // Waits up to 5 for the ad reward to finish the hall upgrade.
        Play.until(app, () -> technologies.getHallUpgradeLevel() == 2, 5);
        assertTrue(resolver.ads.contains("showRewardedVideo ad_rewarded_hall_speedup", false));

        assertEquals(2, technologies.getHallUpgradeLevel());
        assertFalse(technologies.isHallUpgradeInResearchState());
        // The new level is saved to preferences under hallUpgradeLvl, and the popup's label shows
        // it.
        assertEquals(2, Gdx.app.getPreferences("data_tech.xml").getInteger("hallUpgradeLvl"));
        assertEquals("HALL 2 LVL", popup.hallLvlLabel.getText().toString());
    }
}
