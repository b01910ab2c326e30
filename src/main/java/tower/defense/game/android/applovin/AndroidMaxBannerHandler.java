/*
 * Manages a MAX banner view pinned to the bottom of the activity's content view. The constructor
 * creates, sizes and attaches the view, starts loading it and then hides it. show and hide toggle
 * visibility and auto-refresh together on the UI thread, so a hidden banner does not keep
 * refreshing. The handler registers itself as the view's listener but reacts to none of its
 * callbacks.
 */
package tower.defense.game.android.applovin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import lv.yarr.ads.AdsAnalytics;
import lv.yarr.ads.Pausable;

import tower.defense.game.R;

public class AndroidMaxBannerHandler implements MaxAdViewAdListener {

    private AdsAnalytics adsAnalytics;
    private Activity activity;

    private MaxAdView adView;

    public AndroidMaxBannerHandler(Activity activity, Pausable pausable, AdsAnalytics adsAnalytics) {
        this.adsAnalytics = adsAnalytics;
        this.activity = activity;

        // Create the adView
        adView = new MaxAdView( "BANNER_AD_UNIT_ID", activity );
        adView.setListener(this);

        // Set background or background color for banners to be fully functional
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        // FrameLayout parameters suit the FrameLayout behind android.R.id.content: full width,
        // banner_height tall, anchored to the bottom.
        adView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        adView.setBackgroundColor( Color.BLACK );

        // The root view is looked up on the calling thread, but attaching is posted to the UI
        // thread because view hierarchy changes must happen there.
        ViewGroup rootView = activity.findViewById(android.R.id.content);

        activity.runOnUiThread(() -> {
            rootView.addView(adView);
            // Load the banner ad
            adView.loadAd();

            // Hiding right after the load starts keeps the banner invisible and not refreshing
            // until show is called.
            hide();
        });

    }


    /**
     * Posted to the UI thread so that callers on the game's render thread can use it.
     */
    public void show() {
        activity.runOnUiThread(() -> {
            adView.setVisibility(View.VISIBLE);
            adView.startAutoRefresh();
        });
    }


    public void hide() {
        activity.runOnUiThread(() -> {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        });
    }

    /**
     * All listener callbacks are empty, so banner load, display and click events reach no
     * analytics.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }
}
