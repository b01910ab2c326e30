/*
 * Accumulates total play time in seconds from update deltas, keeps it in preferences, and sends
 * analytics events. A minute event is logged when play time crosses each of the minutes 1 to 15. A
 * days-since-first-start event is logged when more than 24 hours of wall-clock time have passed
 * since the last one. Play time is saved on pause, on dispose and when a minute event fires.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.utils.IntArray;
import com.soldatix.common.systems.AppSystemAdapter;

import java.util.concurrent.TimeUnit;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.analytics.GameAnalyst;

public class TimePlayedTrackSystem extends AppSystemAdapter {

    private static final String PREFS_NAME = "time_played_tracking";
    private static final String KEY_TIME_PLAYED = "timePlayed";
    private static final String LAST_RETENTION_EVENT_SENT = "lastRetentionEventSent";
    private static final String APP_FIRST_TIME_STARTED = "firstTimeStarted";

    /**
     * Filled in ascending order, 60 to 900 seconds, and checkEvents relies on that order.
     */
    private final IntArray timeEventTriggers = new IntArray(); //<- time triggers in seconds
    private final PreferencesHelper prefHelper = new PreferencesHelper(PREFS_NAME);
    /**
     * Epoch seconds of the last days event, held as a float like the stored preference.
     */
    private float lastRetentionEventSent = -1;

    private double timePlayed;

    public TimePlayedTrackSystem() {
        timePlayed = prefHelper.getFloat(KEY_TIME_PLAYED, 0);
        registerEventTriggers(getTrackingTime(1,15));
        // The default is the current epoch seconds, so a missing value counts as sent now.
        lastRetentionEventSent = prefHelper.getFloat(LAST_RETENTION_EVENT_SENT, System.currentTimeMillis() / 1000);
        // Zero stored play time is taken as a first start, and the current time is recorded as the
        // first start time.
        if (timePlayed == 0) {
            prefHelper.putFloat(APP_FIRST_TIME_STARTED, lastRetentionEventSent);
            prefHelper.putFloat(LAST_RETENTION_EVENT_SENT, lastRetentionEventSent);
        }
    }

    @Override
    public void onPause() {
        saveTimePlayed();
    }

    @Override
    public void dispose() {
        saveTimePlayed();
    }

    private void saveTimePlayed() {
        prefHelper.putFloat(KEY_TIME_PLAYED, (float) timePlayed);
    }

    private void registerEventTriggers(int... triggers) {
        for (int minutes : triggers) {
            timeEventTriggers.add(minutes * 60);
        }
    }

    private void checkDays(float nowEpochSec) {
        // For example, last sent at 100000 and now 186401 gives 86401 > 86400, so an event is
        // logged with whole days truncated.
        if (nowEpochSec - lastRetentionEventSent > 24 * 60 * 60) {
            float firstTimeStarted = prefHelper.getFloat(APP_FIRST_TIME_STARTED, -1);
            long daysPlayed = TimeUnit.SECONDS.toDays((long) (nowEpochSec - firstTimeStarted));
            GameAnalyst.logDaysPlayed((int) daysPlayed);
            lastRetentionEventSent = System.currentTimeMillis() / 1000;
            prefHelper.putFloat(LAST_RETENTION_EVENT_SENT, lastRetentionEventSent);
        }
    }

    /**
     * Triggers already passed before timePlayedPrev are skipped. The first trigger not yet passed
     * decides the result: if it is crossed now, it is logged and the method returns true;
     * otherwise it returns false. At most one minute event is logged per call.
     */
    private boolean checkEvents(float timePlayedPrev, float timePlayedNew) {
        for (int i = 0; i < timeEventTriggers.size; i++) {
            int trigger = timeEventTriggers.get(i);
            if (timePlayedPrev < trigger && timePlayedNew >= trigger) {
                triggerEvent(trigger);
                return true;
            } else if (timePlayedPrev < trigger && timePlayedNew < trigger) return false;
        }
        return false;
    }

    private void triggerEvent(int triggerTimeSeconds) {
        GameAnalyst.logMinutesPlayed(triggerTimeSeconds / 60);
    }

    @Override
    public void update(float deltaTime) {
        float timePlayedPrev = (float) timePlayed;
        timePlayed += deltaTime;
        // Time is saved right away when a minute event fires, so the recorded total matches what
        // was reported.
        boolean needSave = checkEvents(timePlayedPrev, (float) timePlayed);
        if (needSave) saveTimePlayed();
        checkDays(System.currentTimeMillis() / 1000);
    }

    public float getTotalTimePlayed() {
        return (float) timePlayed;
    }

    /**
     * Builds the inclusive range, for example (1, 15) gives the 15 values 1 to 15.
     */
    private static int[] getTrackingTime(int from, int to){
        int size = to-from+1;
        int minute = from;
        int[] array = new int[size];
        for (int i = 0; i < size; i++) {
            array[i] = minute;
            minute++;
        }
        return array;
    }
}
