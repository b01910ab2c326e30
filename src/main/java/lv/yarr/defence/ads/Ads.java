/*
 * Gates and shows rewarded and interstitial ads through the app's ad provider, with placement
 * names kept as string constants. Both entry points first read remote thresholds, once, into a
 * static InterstitialDelay. Both then mute music during the ad and restore the earlier mute state
 * by timer 3 seconds later. A rewarded request reports failure straight to the listener when no ad
 * is loaded. An interstitial must pass four checks: minimum map level, no-ads purchase, a loaded
 * ad, and time since startup and since the last ad of each kind. All state is static, so the class
 * is used without instances.
 */
package lv.yarr.defence.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.events.ShowRewardedVideoEvent;
import lv.yarr.defence.screens.game.GameContext;

public class Ads {
    public static final String REWARDED_PLACEMENT_SHOP_FREE_GOLD = "ad_rewarded_shop_free_gold";
    public static final String REWARDED_PLACEMENT_SHOP_CHEST = "ad_rewarded_shop_chest";
    public static final String REWARDED_PLACEMENT_RESTORE_BASE = "ad_rewarded_restore_base";
    public static final String REWARDED_PLACEMENT_VICTORY_DOUBLE_REWARD = "ad_rewarded_victory_double_reward";
    public static final String REWARDED_PLACEMENT_DEFEAT_EXTRA_LIFE = "ad_rewarded_defeat_extra_life";
    public static final String REWARDED_PLACEMENT_MAP_BOOST = "ad_rewarded_map_boost";
    public static final String REWARDED_PLACEMENT_HALL_SPEEDUP = "ad_rewarded_hall_speedup";
    public static final String REWARDED_PLACEMENT_TECH_SPEEDUP = "ad_rewarded_technology_speedup";
    public static final String REWARDED_PLACEMENT_AWAY_DOUBLE_REWARD = "ad_rewarded_away_double_reward";
    public static final String REWARDED_PLACEMENT_TECH_ITEM_SPEEDUP = "ad_rewarded_technology_item_speedup";

    /**
     * Read from remote config on first use; interstitials are skipped while the selected map level
     * is below it.
     */
    private static int skipInterstitialBeforeLevel;

    /**
     * Taken when the class loads and used as the startup reference for the first interstitial
     * delay.
     */
    private static final long STARTUP_TIME = TimeUtils.millis();
    private static InterstitialDelay interstitialDelay;

    public static void showRewardedVideo(GameContext ctx, RewardedVideoResultListener resultListener, final String placement) {
        // Initialises the delay even for rewarded ads, because the close callback below records
        // the rewarded time on it.
        checkAndInitDelay();

        // Reports not rewarded at once when no ad is loaded; the listener may be null.
        if (!App.inst().getActionResolver().getAds().isRewardedLoaded(placement)) {
            if (resultListener != null) resultListener.onVideoClosed(false);
            return;
        }

        ShowRewardedVideoEvent.dispatch(App.inst().getEvents());
        // Saves the mute state before forcing mute, so the timer restores the user's choice.
        // setMusicMuted also writes the setting, so that saved value is what gets written back.
        final boolean musicMuted = ctx.getSounds().isMusicMuted();
        ctx.getSounds().setMusicMuted(true);
        GameAnalyst.logStartRewarded(placement);
        App.inst().getActionResolver().getAds().showRewardedVideo(placement, rewarded -> {
            if (resultListener != null) resultListener.onVideoClosed(rewarded);
            // Recording the close time here starts the rewarded cooldown that blocks
            // interstitials.
            interstitialDelay.OnRewardedAdClosedEvent();
        });

        //Timer for sound
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Restores the saved mute state 3 s after the show call, whether or not the ad has
                // closed by then.
                ctx.getSounds().setMusicMuted(musicMuted);
            }
        }, 3f);
    }

    public static void showInterstitialAd(GameContext ctx, String placement) {
        checkAndInitDelay();

        // For example, with a remote threshold of 3, levels 1 and 2 never show interstitials.
        if (ctx.getData().getSelectedMapData().getLevel() < skipInterstitialBeforeLevel) return;

        if (App.inst().getSettings().isNoAdsPurchased()) return;

        if (!App.inst().getActionResolver().getAds().isInterstitialLoaded(placement)) return;

        if (!interstitialDelay.CanShowInterstitial()) return;

        final boolean musicMuted = ctx.getSounds().isMusicMuted();
        ctx.getSounds().setMusicMuted(true);
        GameAnalyst.logStartInterstitial(placement);
        App.inst().getActionResolver().getAds().showInterstitial(placement);
        // Stamps the interstitial time right after requesting display, not on close, so the
        // cooldown counts from the show call.
        interstitialDelay.OnInterstitialAdClosedEvent();

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ctx.getSounds().setMusicMuted(musicMuted);
            }
        }, 3f);
    }

    /**
     * Runs once per process, so the remote values are fixed after first use.
     */
    private static void checkAndInitDelay() {
        if (interstitialDelay != null) return;

        skipInterstitialBeforeLevel = RemoteConst.getInt("skipInterstitialBeforeLevel");

        interstitialDelay = new InterstitialDelay(STARTUP_TIME,
                RemoteConst.getInt("skipInterstitialAfterFirstLaunch"),
                RemoteConst.getInt("skipInterstitialAfterStart"),
                RemoteConst.getInt("skipInterstitialAfterInterstitial"),
                RemoteConst.getInt("skipInterstitialAfterRewarded"));
    }

    /**
     * Decides whether enough time has passed, in seconds, since startup and since the last ad of
     * each kind. Every limit is overwritten by the constructor, so the field initialisers never
     * take effect.
     */
    public static class InterstitialDelay {
        private static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";

        private float skipInterstitialAfterFirstLaunch = 120f;
        private float skipInterstitialAfterStart = 30f;
        private float skipInterstitialAfterInterstitial = 60f;
        private float skipInterstitialAfterRewarded = 90f;

        /**
         * Zero means no ad has been shown yet; the elapsed time is then very large and those
         * checks pass.
         */
        private long lastInterstitialTime = 0L;
        private long lastRewardedTime = 0L;

        private long startupTime;
        private boolean isFirstLaunch;

        /**
         * A separate preferences file, opened when the object is built.
         */
        private Preferences ad_prefs = Gdx.app.getPreferences("ad_data.xml");

        public InterstitialDelay(long startupTime, float skipInterstitialAfterFirstLaunch, float skipInterstitialAfterStart,
                                 float skipInterstitialAfterInterstitial, float skipInterstitialAfterRewarded) {
            this.skipInterstitialAfterFirstLaunch = skipInterstitialAfterFirstLaunch;
            this.skipInterstitialAfterStart = skipInterstitialAfterStart;
            this.skipInterstitialAfterInterstitial = skipInterstitialAfterInterstitial;
            this.skipInterstitialAfterRewarded = skipInterstitialAfterRewarded;

            Gdx.app.log("InterstitialDelay", "Initialized with: skipInterstitialAfterFirstLaunch: " + skipInterstitialAfterFirstLaunch
                    + " skipInterstitialAfterStart: " + skipInterstitialAfterStart
                    + " skipInterstitialAfterInterstitial: " + skipInterstitialAfterInterstitial
                    + " skipInterstitialAfterRewarded: " + skipInterstitialAfterRewarded);

            this.startupTime = startupTime;

            // Reads true only when the key is missing and stores false at once, so only the first
            // run after install gets the first-launch delay.
            isFirstLaunch = ad_prefs.getBoolean(IS_FIRST_LAUNCH_KEY, true);

            if (isFirstLaunch) {
                ad_prefs.putBoolean(IS_FIRST_LAUNCH_KEY, false);
                ad_prefs.flush();
            }
        }

        public void OnRewardedAdClosedEvent() {
            lastRewardedTime = TimeUtils.millis();
        }

        public void OnInterstitialAdClosedEvent() {
            lastInterstitialTime = TimeUtils.millis();
        }

        /**
         * Checks the three limits in order and returns false at the first one that fails, logging
         * which. For example, with a 60 s limit and an interstitial shown 45 s ago, it returns
         * false.
         */
        public boolean CanShowInterstitial() {
            if (secSince(startupTime) < getStartOrFirstStartDelay()) {
                Gdx.app.log("Ads", "Interstitial delayed - startup skip, is first launch:" + isFirstLaunch);
                return false;
            }
            if (secSince(lastInterstitialTime) < skipInterstitialAfterInterstitial) {
                Gdx.app.log("Ads", "Interstitial delayed - last interstitial time skip");
                return false;
            }
            if (secSince(lastRewardedTime) < skipInterstitialAfterRewarded) {
                Gdx.app.log("Ads", "Interstitial delayed - last rewarded time skip");
                return false;
            }
            return true;
        }

        public float getStartOrFirstStartDelay() {
            // The first launch uses the first-launch delay; later launches use the ordinary start
            // delay.
            return isFirstLaunch ? skipInterstitialAfterFirstLaunch : skipInterstitialAfterStart;
        }

        private float secSince(long timeInMs) {
            return TimeUtils.timeSinceMillis(timeInMs) / 1000f;
        }
    }
}
