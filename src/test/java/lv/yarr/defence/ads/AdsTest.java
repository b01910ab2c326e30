/*
 * Drives the Ads helper on a played game against a RecordingResolver, which logs each ad call in
 * ads and each analytics event in events. It checks that a rewarded video answers through its
 * callback, and that interstitials are gated by level, by the waits of InterstitialDelay and by
 * the no-ads purchase. It also tests InterstitialDelay's waits directly and checks that ad views
 * and clicks are counted in the user preferences. Popups and ads run on libGDX's Timer, which
 * outlives the App, so tearDown ends the game with Play.end.
 */
package lv.yarr.defence.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.lang.reflect.Field;

import lv.yarr.ads.AdAction;
import lv.yarr.ads.AdType;
import lv.yarr.defence.App;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.Popups;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.HeadlessGdx;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rewarded videos, the gating of interstitials, and the counting of ad views and clicks. */
public class AdsTest {
    /**
     * The same placement goes into the ad calls and into the int_start event, so both can be
     * checked against it.
     */
    private static final String PLACEMENT = "ad_interstitial_victory_claim";

    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void aVideoThatIsNotLoadedAnswersNoAtOnceAndALoadedOneMutesTheMusicWhileItPlays() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        GameScreen ctx = GameHarness.gameScreen(app);
        Array<Boolean> results = new Array<>();

        // The desktop service loads its video 2.5 s after the start.
        Ads.showRewardedVideo(ctx, results::add, Ads.REWARDED_PLACEMENT_MAP_BOOST);
        // A video that is not loaded answers false synchronously and does not call the ad service
        // at all.
        assertEquals("[false]", results.toString());
        assertEquals(0, services.ads.size);

        // Play.until plays real-time frames for up to 5 s, enough for the timed load to happen.
        assertTrue(Play.until(app, () -> app.getActionResolver().getAds().isRewardedLoaded(Ads.REWARDED_PLACEMENT_MAP_BOOST), 5));
        Ads.showRewardedVideo(ctx, results::add, Ads.REWARDED_PLACEMENT_MAP_BOOST);
        assertEquals("showRewardedVideo " + Ads.REWARDED_PLACEMENT_MAP_BOOST, services.ads.peek());
        assertEquals(Ads.REWARDED_PLACEMENT_MAP_BOOST, services.event("rew_start").params.get("placement"));
        // The music stays muted while the video plays; the callback then adds true within 4 s, and
        // the music is unmuted afterwards.
        assertTrue(ctx.getSounds().isMusicMuted());
        assertTrue(Play.until(app, () -> results.size == 2, 4));
        assertEquals("[false, true]", results.toString());
        assertTrue(Play.until(app, () -> !ctx.getSounds().isMusicMuted(), 3));
    }

    @Test
    public void interstitialsWaitForLevel6AndAreNeverShownAfterNoAdsIsBought() throws Exception {
        RecordingResolver services = new RecordingResolver();
        // With the service always claiming a loaded interstitial, only the level, the waits and
        // no-ads can hold a show back.
        services.interstitialLoaded = true;
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        GameScreen ctx = GameHarness.gameScreen(app);
        Ads.showInterstitialAd(ctx, PLACEMENT);
        // Below the level gate the service is not even asked whether an interstitial is loaded.
        assertEquals("level 1: not even asked", 0, services.ads.size);

        ctx.getData().getSelectedMapData().setLevel(6);
        // interstitialDelay is a private static, replaced by reflection; the finally puts the
        // session's own back so later tests see it unchanged.
        Field delay = Ads.class.getDeclaredField("interstitialDelay");
        delay.setAccessible(true);
        Object sessionDelay = delay.get(null);
        try {
            // A session long past its start wait.
            delay.set(null, new Ads.InterstitialDelay(TimeUtils.millis() - 1000 * 1000, 120, 30, 60, 90));
            Ads.showInterstitialAd(ctx, PLACEMENT);
            assertEquals("[isInterstitialLoaded " + PLACEMENT + ", showInterstitial " + PLACEMENT + "]", services.ads.toString());
            assertEquals(PLACEMENT, services.event("int_start").params.get("placement"));

            services.ads.clear();
            Ads.showInterstitialAd(ctx, PLACEMENT);
            // An immediate second request still asks whether one is loaded, but the wait started
            // by the first show holds it back.
            assertEquals("a minute between two", "[isInterstitialLoaded " + PLACEMENT + "]", services.ads.toString());

            // A fresh delay clears that wait, so no-ads alone stops the third request, which then
            // asks the service nothing.
            delay.set(null, new Ads.InterstitialDelay(TimeUtils.millis() - 1000 * 1000, 120, 30, 60, 90));
            app.getGameLogic().noAdsPurchased();
            services.ads.clear();
            Ads.showInterstitialAd(ctx, PLACEMENT);
            assertEquals(0, services.ads.size);
        } finally {
            delay.set(null, sessionDelay);
        }
    }

    @Test
    public void theWaitsBetweenInterstitials() {
        HeadlessGdx.start();
        // The ad preferences are cleared so the first delay built counts as a first launch; the
        // next one built counts as a later launch, so the order of construction matters.
        Gdx.app.getPreferences("ad_data.xml").clear();
        // Started 100 s ago: 100 < 120 blocks a first launch, 100 ≥ 30 allows a later one, and a
        // start 20 s ago (20 < 30) is blocked.
        long started100sAgo = TimeUtils.millis() - 100 * 1000;

        assertFalse("first launch: 120 s", new Ads.InterstitialDelay(started100sAgo, 120, 30, 60, 90).CanShowInterstitial());
        Ads.InterstitialDelay later = new Ads.InterstitialDelay(started100sAgo, 120, 30, 60, 90);
        assertTrue("later launches: 30 s", later.CanShowInterstitial());
        assertFalse(new Ads.InterstitialDelay(TimeUtils.millis() - 20 * 1000, 120, 30, 60, 90).CanShowInterstitial());

        // Closing an interstitial starts a 60 s wait and closing a video a 90 s wait; both are
        // longer than the 0 s since, so both block.
        later.OnInterstitialAdClosedEvent();
        assertFalse("60 s after an interstitial", later.CanShowInterstitial());
        Ads.InterstitialDelay afterVideo = new Ads.InterstitialDelay(started100sAgo, 120, 30, 60, 90);
        afterVideo.OnRewardedAdClosedEvent();
        assertFalse("90 s after a video", afterVideo.CanShowInterstitial());
    }

    @Test
    public void adViewsAndClicksAreCountedAndABannerRequestMakesRoomAtTheBottom() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());

        // Two rewarded views give rewardedShow 2 and one interstitial click gives
        // interstitialClick 1; each counted event also sends identifyUser with the running count,
        // while the interstitial request adds neither.
        app.getAdsAnalytics().logAdEvent(AdType.REWARDED, AdAction.VIEW);
        app.getAdsAnalytics().logAdEvent(AdType.REWARDED, AdAction.VIEW);
        app.getAdsAnalytics().logAdEvent(AdType.INTERSTITIAL, AdAction.CLICK);
        app.getAdsAnalytics().logAdEvent(AdType.INTERSTITIAL, AdAction.REQUEST);

        assertEquals(2, Gdx.app.getPreferences("user.xml").getInteger("rewardedShow"));
        assertEquals(1, Gdx.app.getPreferences("user.xml").getInteger("interstitialClick"));
        assertEquals("[identifyUser{rewardedShow=1}, identifyUser{rewardedShow=2}, identifyUser{interstitialClick=1}]",
                identities(services).toString());

        // A banner request makes the app reserve 100 at the bottom.
        app.getAdsAnalytics().logAdEvent(AdType.BANNER, AdAction.REQUEST);
        assertEquals(100, app.getCurrentPad(), 0);
    }

    /**
     * Keeps only the identifyUser events, in the order they were logged.
     */
    private static Array<RecordingResolver.Event> identities(RecordingResolver services) {
        Array<RecordingResolver.Event> identities = new Array<>();
        for (RecordingResolver.Event event : services.events) {
            if (event.name.equals("identifyUser")) identities.add(event);
        }
        return identities;
    }
}
