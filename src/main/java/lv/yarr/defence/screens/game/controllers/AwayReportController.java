/*
 * Decides whether to show an away-from-game report for the selected map, and pays out the idle
 * reward when the player claims it. A check runs once shortly after the system joins the engine,
 * and again on every screen resume. Each check measures the time since the later of two
 * timestamps: one stored in the map's params under TAG, and the map's last-played time. From that
 * time it computes idle income and shortens the boost time. It then dispatches the popup event
 * with itself as listener, and the popup drives getReward, increaseReward and claim. The
 * showingReport flag keeps a second popup from stacking while one is open.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;
import lv.yarr.defence.screens.game.entities.controllers.MissionPhaseController;
import lv.yarr.defence.screens.game.events.ScreenLifecycleEvent;
import lv.yarr.defence.screens.game.events.ShowAwayReportPopupEvent;
import lv.yarr.defence.utils.IdleUtils;

public class AwayReportController extends EntitySystem implements EventHandler, ShowAwayReportPopupEvent.Listener {
    /**
     * Used both as the map-param key for the timestamp of the last check and as the tag for the
     * push-permission request.
     */
    private static final String TAG = AwayReportController.class.getSimpleName();

    private final GameContext ctx;

    /**
     * Set by tryShowReport, possibly replaced by increaseReward, and split among harvesters by
     * claim.
     */
    private double idleReward;
    /**
     * Away time in seconds from the most recent check that got past the duration gates.
     */
    private float idleTime;
    /**
     * True from dispatching the popup until claim; while it is set, tryShowReport returns at once.
     */
    private boolean showingReport;

    public AwayReportController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        ctx.getEvents().addHandler(this, ScreenLifecycleEvent.class);

        // Deferred with postRunnable so the first check runs on a later frame, not inside
        // addedToEngine itself.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                tryShowReport();
            }
        });
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ScreenLifecycleEvent) {
            ScreenLifecycleEvent event = (ScreenLifecycleEvent) info;
            // Only RESUME triggers a check; every other lifecycle type is ignored.
            if (event.getType() == ScreenLifecycleEvent.Type.RESUME) {
                tryShowReport();
            }
        }
    }

    @Override
    public double getReward() {
        return idleReward;
    }

    @Override
    public void increaseReward() {
        // Replaces the reward with the product rather than adding to it: 200 with multiplier 3
        // becomes 600, and a second call makes it 1800.
        idleReward = getRewardIncrease();
    }

    @Override
    public double getRewardIncrease() {
        // Returns the total after the increase, not a delta: 200 times a remote multiplier of 3
        // gives 600.
        return idleReward * RemoteConst.getInt("increaseAwayRewardMul");
    }

    @Override
    public void claim() {
        HarvesterController harvesterController = ctx.getEngine().getSystem(HarvesterController.class);
        Array<HarvesterController.HarvesterNode> harvesterNodes = harvesterController.getNodes();

        // Sharing rewards across harvesters.
        if (harvesterNodes.size > 0) {
            // Even split: a reward of 900 over 3 harvesters credits 300 to each. With no
            // harvesters nothing is credited, but the flag below is still cleared.
            double rewardPerHarvester = idleReward / harvesterNodes.size;
            for (HarvesterController.HarvesterNode node : harvesterNodes) {
                node.performCollection(rewardPerHarvester, true);
            }
        }

        // Cleared so that the next resume can raise a new report.
        showingReport = false;

        // Let's add haptic feedback
        if (App.inst().getSettings().isVibrationsEnabled()) {
            App.inst().getActionResolver().hapticFeedback();
        }

        // Request for push permission
        App.inst().getNotificationSystem().requestPushPermission(TAG);
    }

    private void tryShowReport() {
        if (showingReport) return;

        MapData mapData = ctx.getData().getSelectedMapData();

        long awayTime;
        // Timestamp written by the previous check; it is null on the first check for this map, so
        // the last-played time stands in.
        Long lastPlayed = (Long) mapData.getParam(TAG);
        if (lastPlayed == null) {
            lastPlayed = mapData.getLastPlayedTime();
        }
        // Takes whichever is more recent, the last check or the last play, so the same absence is
        // not counted twice.
        lastPlayed = Math.max(lastPlayed, mapData.getLastPlayedTime());
        // A value of zero or less means the map has no play record, so nothing is stamped or
        // reported.
        if (lastPlayed <= 0 /* we've never been there */) {
            return;
        }
        long now = TimeUtils.millis();
        awayTime = now - lastPlayed;
        // The stamp is written before the duration gates. An absence that is too short, or that is
        // skipped during a mission, still resets the baseline and is never reported later.
        mapData.putParam(TAG, now);

        // The thresholds are 60,000 ms (one minute) and 600,000 ms (ten minutes). Absences under a
        // minute are skipped. Outside the IDLE phase, absences up to ten minutes are skipped too.
        float AWAY_REPORT_MIN_DURATION = 60f * 1000; // In millis
        float AWAY_LONGER_DURATION = 10f * 60 * 1000; // In millis

        // Skip if we haven't been away for very long
        if (awayTime < AWAY_REPORT_MIN_DURATION) return;

        // If a game is active, it's finished only...
        if (ctx.getSessionData().getGamePhase() != GamePhase.IDLE) {
            // ...if we've been away longer than LONGER configured duration.
            // But if smaller we cancel showing report
            if (awayTime > AWAY_LONGER_DURATION) {
                MissionPhaseController missionPhaseController = ctx.getSystem(MissionPhaseController.class);
                // A mission interrupted for more than ten minutes is forced to finish before the
                // idle income is computed.
                missionPhaseController.forceFinishBattle(true);
            } else {
                return;
            }
        }

        // Milliseconds to seconds: 90,000 ms becomes 90f.
        idleTime = awayTime / 1000f;
        idleReward = IdleUtils.calculateIdleIncome(ctx, idleTime, true, true);
        // Boost time drops by the away seconds and is clamped at zero: 120 left minus 90 gives 30,
        // while 60 left gives 0.
        mapData.setBoostTimeLeft(Math.max(mapData.getBoostTimeLeft() - idleTime, 0));

        // A reward of 10 or less is computed but never shown, and the flag stays false.
        if (idleReward > 10) {
            showingReport = true;
            ShowAwayReportPopupEvent.dispatch(ctx.getEvents(), this);
        }
    }
}
