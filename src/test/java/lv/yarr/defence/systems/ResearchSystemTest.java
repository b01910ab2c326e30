/*
 * Checks that research, upgrade research and the hall upgrade keep running while the game is
 * closed. A played game starts four timed jobs of 5 minutes to 2 hours, its saved clocks are moved
 * back an hour, and a fresh boot must have finished the three shorter jobs and left the two-hour
 * one with about an hour to go.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.logic.GameLogic;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ResearchSystemTest {
    /**
     * 3,600,000 ms; a long, so subtracting it from saved epoch milliseconds does not overflow.
     */
    private static final long HOUR_MS = 60 * 60 * 1000;

    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    /** Researches the technology with its elements, as its popup row does. */
    private static void research(App app, Technology technology, int elements) {
        GameLogic logic = app.getGameLogic();
        TechnologyData<?> data = app.getGameData().getTechnologiesData().getTechnologyData(technology);
        ObjectIntMap<Technology> reward = new ObjectIntMap<>();
        reward.put(technology, elements);
        // Elements are granted and then spent, so the technology has paid what its research needs
        // before research starts.
        logic.addElements(reward);
        logic.spendElement(data, elements);
        logic.research(data, 0);
    }

    /** Moves the saved clock of the game back, as if it had been closed that long ago. */
    private static void beAway(long millis) {
        Preferences common = Gdx.app.getPreferences("data_common.xml");
        // Lowering the last played time by the given amount makes the next start count that much
        // more time as passed.
        common.putLong("lastPlayedTime", common.getLong("lastPlayedTime") - millis).flush();
        Preferences tech = Gdx.app.getPreferences("data_tech.xml");
        // The hall upgrade keeps its own start time, so it has to be moved back by the same
        // amount.
        tech.putLong("hallUpgradeStart", tech.getLong("hallUpgradeStart") - millis).flush();
    }

    @Test
    public void researchGoesOnWhileTheGameIsClosed() {
        App app = Play.bootPlayed();
        GameLogic logic = app.getGameLogic();
        research(app, Technology.FREEZE_CANNON, 5);      // 30 minutes
        research(app, Technology.MULTIPLEXER, 25);       // 2 hours
        TechnologyData<CannonUpgradeType> cannon = app.getGameData().getTechnologiesData().getTechnologyData(Technology.CANNON);
        ObjectIntMap<Technology> elements = new ObjectIntMap<>();
        elements.put(Technology.CANNON, 25);
        logic.addElements(elements);
        logic.spendElement(cannon, 25);
        logic.upgradeTech(cannon);
        logic.research(cannon.getUpgradeData(CannonUpgradeType.SPEED), 0);   // 45 minutes
        logic.onEnemySpawnKilled();
        logic.startResearchHallUpgrade(logic.evalHallUpgradePrice());       // 5 minutes

        // The game is saved before its clocks are edited, so the edits are not overwritten.
        app.pause();
        beAway(HOUR_MS);
        app = GameHarness.boot();

        TechnologiesData technologies = app.getGameData().getTechnologiesData();
        TechnologyData<?> freeze = technologies.getTechnologyData(Technology.FREEZE_CANNON);
        assertEquals(ResearchState.UNLOCKED, freeze.getResearchState());
        assertEquals(1, freeze.getCurrentLevel());
        assertEquals(ResearchState.UNLOCKED, technologies.getTechnologyData(Technology.CANNON)
                .getUpgradeData(CannonUpgradeType.SPEED).getResearchState());
        // The 5-minute hall upgrade has finished, raising the hall from level 1 to 2.
        assertEquals(2, technologies.getHallUpgradeLevel());
        assertFalse(technologies.isHallUpgradeInResearchState());

        TechnologyData<?> multiplexer = technologies.getTechnologyData(Technology.MULTIPLEXER);
        assertEquals(ResearchState.IN_RESEARCH, multiplexer.getResearchState());
        // 2 hours minus the hour away leaves 3600 s, within 10 s.
        assertEquals(60 * 60, multiplexer.getResearchTimeLeft(), 10f);
        // With the multiplexer still in research, no further research can start.
        assertFalse(technologies.isResearchAvailable());
    }
}
