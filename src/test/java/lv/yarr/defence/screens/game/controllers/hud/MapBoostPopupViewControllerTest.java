/*
 * Checks that a map boost bought with a rewarded video lasts two hours, is saved, doubles a
 * harvester's coin output and counts down with play. It also checks that buying more boost with
 * too few gems opens the shop instead. The test first unlocks and builds a harvester, then
 * measures its output before and after the boost with coinsInASecond. Teardown also clears the
 * shared libGDX Timer so tasks scheduled here cannot run in the next test.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.events.ShowMapBoostPopupEvent;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MapBoostPopupViewControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
        Timer.instance().clear();
    }

    /** Coins the harvester makes in a second of play. */
    private static double coinsInASecond(App app, HarvesterComponent harvester) {
        // Output is measured as the change in the harvester's running total over 30 frames, which
        // the checks below treat as one second of play.
        double before = harvester.getCoinsProduced();
        frames(app, 30);
        return harvester.getCoinsProduced() - before;
    }

    @Test
    public void anAdBoostsTheMapForTwoHoursInWhichGoldProducersMakeTwiceAsMuch() {
        RecordingResolver resolver = new RecordingResolver();
        App app = GameHarness.bootPlayed(resolver, new DesktopPurchaseManager());
        // A gold producer: its technology researched with elements, then built from the bottom pane.
        TechnologyData<?> harvesterTech = app.getGameData().getTechnologiesData().getTechnologyData(Technology.HARVESTER);
        // The elements are added and then spent so the harvester technology can be researched.
        ObjectIntMap<Technology> elements = new ObjectIntMap<>();
        elements.put(Technology.HARVESTER, 2);
        app.getGameLogic().addElements(elements);
        app.getGameLogic().spendElement(harvesterTech, 2);
        app.getGameLogic().research(harvesterTech, 0);
        frames(app, 5);
        // Research shows a popup that is dismissed before building.
        Play.tapHud(app, "btnOk");
        Entity entity = Play.build(app, BuildingType.HARVESTER);
        BuildingComponent building = BuildingComponent.get(entity);
        // Output is measured only after construction ends and the building is active, since a
        // building still under construction produces nothing.
        assertTrue(Play.until(app, () -> !building.isDeactivatedOrBuildingInProcess(), 15));
        HarvesterComponent harvester = HarvesterComponent.get(entity);
        double normal = coinsInASecond(app, harvester);
        // Within 5%, one second's coins equal the production speed, so the speed is coins per
        // second.
        assertEquals(harvester.getProductionSpeed(), normal, 0.05 * normal);

        ShowMapBoostPopupEvent.dispatch(Play.screen(app).getEvents());
        frames(app, 5);
        MapBoostPopupViewController popup = Play.screen(app).getSystem(HudController.class).getViewControllers().get(MapBoostPopupViewController.class);
        assertTrue(popup.isShown());
        MapData map = app.getGameData().getSelectedMapData();
        Play.tapHud(app, "btnBoost");
        assertTrue(Play.until(app, map::hasBoost, 5));
        assertTrue(resolver.ads.contains("showRewardedVideo ad_rewarded_map_boost", false));

        // 2 * 60 * 60 = 7200 seconds, within 2, both in memory and in the saved boostTime value.
        assertEquals(2 * 60 * 60, map.getBoostTimeLeft(), 2f);
        assertEquals(2 * 60 * 60, Gdx.app.getPreferences("data_map_common.xml").getFloat("boostTime"), 2f);
        float left = map.getBoostTimeLeft();
        // After one measured second, output is twice the normal amount and the remaining time is
        // exactly one second less.
        assertEquals(2 * normal, coinsInASecond(app, harvester), 0.05 * normal);
        assertEquals(left - 1, map.getBoostTimeLeft(), 0.01f);

        // Two more hours for 15 gems are more than the 10 the player has: the shop opens instead.
        Play.tapHud(app, "premiumButton");
        // The popup closes, the shop opens and the boost time is left as it was, within half a
        // second.
        assertFalse(popup.isShown());
        assertTrue(Play.screen(app).getSystem(HudController.class).getViewControllers().get(ShopPopupViewController.class).isShown());
        assertEquals(left - 1, map.getBoostTimeLeft(), 0.5f);
    }
}
