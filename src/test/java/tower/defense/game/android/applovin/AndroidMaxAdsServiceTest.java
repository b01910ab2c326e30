/*
 * These tests exercise the AdsService that AndroidActionResolver.getAds() returns, with
 * StandInAdServer deciding whether a load fills and how a show ends. startAds() makes the calls
 * App.create() makes; h.idle() then delivers the load and show answers through the main looper and
 * the render thread. The checks cover interstitial and rewarded shows, including their counts in
 * user.xml and their analytics events, rewards for early-closed or failed displays, load retries
 * timed with the looper clock, and the consent that reaches AppLovin.
 */
package tower.defense.game.android.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.StandInAdServer;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.Gdx;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.yarr.ads.AdsService;

import tower.defense.game.android.AndroidHarness;

/** AppLovin MAX ads through AndroidActionResolver.getAds(), answered by the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AndroidMaxAdsServiceTest {
    private AndroidHarness h;
    private AdsService ads;
    /**
     * Each reward callback's answer, in order.
     */
    private final List<Boolean> rewards = new ArrayList<>();

    @Before
    public void setUp() {
        h = new AndroidHarness().launch();
        ads = h.resolver.getAds();
    }

    /** As App.create() starts the ads. */
    private void startAds() {
        // Not in debug mode, with the App as the second argument, as App.create() calls it.
        ads.init(false, h.app);
        ads.cacheRewardedVideo();
        // Loads are answered on the main looper, so ads only count as loaded after this idle.
        h.idle();
    }

    @Test
    public void aLoadedInterstitialShowsIsCountedAndLoadsAgain() {
        // Fill is set before startAds, so the first load of each ad succeeds.
        StandInAdServer.setFill(true);
        startAds();
        assertTrue(ads.isInterstitialLoaded("victory"));

        ads.showInterstitial("victory");
        h.idle();

        MaxInterstitialAd ad = MaxInterstitialAd.getLastCreated();
        assertEquals(1, ad.getShowCount());
        // The show is counted in user.xml, and the same count is set as a Firebase user property,
        // there as the string "1".
        assertEquals(1, Gdx.app.getPreferences("user.xml").getInteger("interstitialShow"));
        assertEquals("1", FirebaseAnalytics.getInstance(h.activity).getUserProperties().get("interstitialShow"));
        assertEquals("victory", AndroidHarness.facebookEvent("int_shown").getString("placement"));
        // Ready again after the show, so a new load ran and filled.
        assertTrue(ad.isReady());
    }

    @Test
    public void aRewardedAdRewardsOnceWhenWatchedAndNotWhenClosedEarly() {
        StandInAdServer.setFill(true);
        startAds();
        assertTrue(ads.isRewardedLoaded("double_reward"));

        ads.showRewardedVideo("double_reward", rewards::add);
        h.idle();
        assertEquals(Arrays.asList(true), rewards);
        assertEquals(1, Gdx.app.getPreferences("user.xml").getInteger("rewardedShow"));
        assertEquals("double_reward", AndroidHarness.facebookEvent("rew_shown").getString("placement"));

        // From here shows end before the reward; the next assertion shows an ad was loaded again
        // after the first show.
        StandInAdServer.setShowOutcome(StandInAdServer.ShowOutcome.CLOSED_EARLY);
        assertTrue(ads.isRewardedLoaded("double_reward"));
        ads.showRewardedVideo("double_reward", rewards::add);
        h.idle();
        assertEquals(Arrays.asList(true, false), rewards);
        // Still 1: the show that was closed early is not counted.
        assertEquals(1, Gdx.app.getPreferences("user.xml").getInteger("rewardedShow"));
    }

    @Test
    public void aRewardedAdThatIsNotThereOrFailsToDisplayRewardsNothing() {
        // No fill is set, so the first loads fail.
        startAds();
        ads.showRewardedVideo("double_reward", rewards::add);
        // With nothing loaded, false is given at once, before any idle.
        assertEquals(Arrays.asList(false), rewards);

        StandInAdServer.setFill(true);
        // Fill is now on, and after this idle the rewarded ad counts as loaded.
        h.idle();
        StandInAdServer.setShowOutcome(StandInAdServer.ShowOutcome.DISPLAY_FAILED);
        assertTrue(ads.isRewardedLoaded("double_reward"));
        ads.showRewardedVideo("double_reward", rewards::add);
        h.idle();
        assertEquals(Arrays.asList(false, false), rewards);
        // A failed display gives false and leaves a loaded ad.
        assertTrue(ads.isRewardedLoaded("double_reward"));
    }

    @Test
    public void failedLoadsAreRetriedAfterTwoThenFourSecondsUntilOneLoads() {
        // Fill is off, so every load fails until it is turned on.
        startAds();
        MaxInterstitialAd ad = MaxInterstitialAd.getLastCreated();
        assertEquals(1, ad.getLoadCount());

        advance(1999);
        assertEquals(1, ad.getLoadCount());
        advance(1);
        // The first retry comes exactly 2000 ms after the failed load: 1999 ms gives no load, one
        // more gives the second.
        assertEquals(2, ad.getLoadCount());
        advance(3999);
        assertEquals(2, ad.getLoadCount());
        StandInAdServer.setFill(true);
        advance(1);
        // The second retry waits 4000 ms (3999 + 1); with fill now on, this third load succeeds
        // and retries stop.
        assertEquals(3, ad.getLoadCount());
        assertTrue(ad.isReady());
        assertTrue(ads.isInterstitialLoaded("victory"));
    }

    @Test
    public void theAdsConsentTheGameReportsReachesMax() {
        // GdprManager reports (applicable, ads allowed, analytics allowed).
        h.resolver.onGdprConsentReady(true, false, true);
        // Ads not allowed: consent counts as set but not given.
        assertTrue(AppLovinPrivacySettings.isUserConsentSet(h.activity));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(h.activity));
        h.resolver.onGdprConsentReady(true, true, false);
        // Ads allowed with analytics refused still gives consent, so only the second flag reaches
        // MAX.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(h.activity));
    }

    /**
     * Moves the main looper's clock forward by the given time, running the delayed tasks that fall
     * due.
     */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
