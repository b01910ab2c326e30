/*
 * Decides when interstitial ads may be shown, using cooldown timers. An entry-point event is
 * ignored while the per-ad cooldown or the initial global cooldown runs, or when no-ads has been
 * purchased; otherwise showInterstitial is called. Each rewarded video shown bumps a counter and
 * restarts the per-ad cooldown with a length that grows with the count.
 */
package lv.yarr.defence.systems;

import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.InterstitialAdsEntryPointEvent;
import lv.yarr.defence.data.events.ShowRewardedVideoEvent;

@Deprecated
public class InterstitialAdsSystem extends AppSystemAdapter implements EventHandler {
    /**
     * 600 seconds, meaning ten minutes from construction during which no interstitial is allowed
     * when useGlobalOffset is set.
     */
    private static final float GLOBAL_OFFSET_DURATION = 60 * 10;

    private int adsWatched;
    private final Timer offsetTimer;
    private final Timer globalOffsetTimer;
    private final InterstitialMode interstitialMode;

    public InterstitialAdsSystem(boolean useGlobalOffset) {
        offsetTimer = new Timer();
        globalOffsetTimer = new Timer();
        adsWatched = 0;
        App.inst().getEvents().addHandler(this, InterstitialAdsEntryPointEvent.class, ShowRewardedVideoEvent.class);
        if (useGlobalOffset) {
            globalOffsetTimer.start(GLOBAL_OFFSET_DURATION);
        }
        // The mode is read once here, so later changes to the game data do not affect the offsets.
        interstitialMode = App.inst().getGameData().getInterstitialMode();
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof InterstitialAdsEntryPointEvent) {
            if (offsetTimer.isRunning() || globalOffsetTimer.isRunning())
                return;

            if (App.inst().getSettings().isNoAdsPurchased())
                return;

            showInterstitial();
        }
        if (info instanceof ShowRewardedVideoEvent) {
            onAdShown();
        }
    }

    private void onAdShown() {
        adsWatched++;
        // The cooldown restarts from full on every rewarded video, using the updated count.
        offsetTimer.start(evalOffset(adsWatched));
    }

    /**
     * Example: the third ad watched gives 180 seconds, or 90 seconds in FREQUENT mode.
     */
    private float evalOffset(int adsWatched) {
        float offset;
        if (adsWatched < 2) { // 1
            offset = 60 * 2;
        } else if (adsWatched < 4) { // 2 - 3
            offset = 60 * 3;
        } else if (adsWatched < 6) { // 4 - 5
            offset = 60 * 4;
        } else { // 6+
            offset = 60 * 5;
        }
        return interstitialMode == InterstitialMode.FREQUENT ? offset * 0.5f : offset;
    }

    @Override
    public void update(float delta) {
        // The per-ad cooldown is frozen while the global one runs and only counts down after the
        // global one ends.
        globalOffsetTimer.update(delta);
        if (!globalOffsetTimer.isRunning()) {
            offsetTimer.update(delta);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        App.inst().getEvents().removeHandler(this);
    }

    private void showInterstitial() {
    }

    public enum InterstitialMode {
        COMMON(1),
        FREQUENT(2);

        public final int id;

        InterstitialMode(int id) {
            this.id = id;
        }

        /**
         * Returns null for an id that matches no mode, so callers must handle that case.
         */
        public static InterstitialMode fromId(int id) {
            for (InterstitialMode mode : InterstitialMode.values()) {
                if (mode.id == id) return mode;
            }
            return null;
        }
    }
}
