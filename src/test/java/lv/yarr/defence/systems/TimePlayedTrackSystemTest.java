/*
 * Tests the play-time tracker. Each update adds seconds to a total, sends an analytics event when
 * the total reaches a minute milestone, and saves the total under time_played_tracking. At start
 * it compares saved epoch seconds, sending a DayN event with the whole days since the first start
 * when a day has passed since the last one.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The minutes of play and the days since the first start, as analytics events. */
public class TimePlayedTrackSystemTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void eachMinuteMilestoneIsReportedOnceAndTheTotalIsSaved() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        TimePlayedTrackSystem time = app.getTimePlayedTrackSystem();
        // Boot has already run frames, each adding FRAME seconds, so the total starts above zero;
        // adding 60 - start lands it on exactly 60.
        float start = time.getTotalTimePlayed();

        time.update(60 - start);
        assertEquals(1, services.count("1minutePlayed"));
        assertEquals(60, Gdx.app.getPreferences("time_played_tracking").getFloat("timePlayed"), 0.01f);
        // The total is now 61 s.
        time.update(1);
        // One jump over minutes 2 and 3 reports the lower one only.
        time.update(130);
        // 61 + 130 = 191 s passes both 120 and 180, yet only the lower milestone is reported.
        assertEquals(1, services.count("1minutePlayed"));
        assertEquals(1, services.count("2minutesPlayed"));
        assertEquals(0, services.count("3minutesPlayed"));
    }

    @Test
    public void aDayAfterTheLastReportTheDaysSinceTheFirstStartAreReported() {
        RecordingResolver services = new RecordingResolver();
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        GameHarness.bootPlayed(services, store);
        float now = System.currentTimeMillis() / 1000f;
        Preferences saved = Gdx.app.getPreferences("time_played_tracking");
        saved.putFloat("timePlayed", 600);
        // 3.5 days before now counts as 3 whole days, so Day3 is expected.
        saved.putFloat("firstTimeStarted", now - 3.5f * 24 * 60 * 60);
        // 25 hours since the last report is more than a day, so a new report is due.
        saved.putFloat("lastRetentionEventSent", now - 25 * 60 * 60);
        saved.flush();

        App app = GameHarness.boot(new AppParams(), services, store);
        // The report is sent while booting, not on a later frame.
        assertEquals(1, services.count("Day3 played"));
        GameHarness.frames(app, 5);
        // Later frames send no second report.
        assertEquals(1, services.count("Day3 played"));
        // Epoch seconds are kept as floats, to about two minutes.
        assertTrue(saved.getFloat("lastRetentionEventSent") > now - 60 * 60);
    }
}
