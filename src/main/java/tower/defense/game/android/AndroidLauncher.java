package tower.defense.game.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.VerifiedPurchaseManagerGoogleBilling;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;

import tower.defense.game.android.analytics.AndroidLifecycleListener;

/**
 * Starts the game on Android. Debug stays off, so purchases go through Google Play, checked by
 * signature and by AppsFlyer. The activity's lifecycle goes on to the analytics backends.
 */
public class AndroidLauncher extends AndroidApplication {

    private AndroidLifecycleListener lifecycleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppParams params = new AppParams();
        AndroidActionResolver actionResolver = new AndroidActionResolver(this, params.debug);
        lifecycleListener = actionResolver.getAnalyticService();
        VerifiedPurchaseManagerGoogleBilling purchaseManager =
                new VerifiedPurchaseManagerGoogleBilling(this, new AppsflyerPurchaseValidationAndroid(this));

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new App(params, actionResolver, purchaseManager), config);

        // After initialize, which sets Gdx.app (the backends keep preferences), and before the
        // render thread creates the App, which starts logging.
        lifecycleListener.onCreate(getApplication());
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleListener.onStart(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleListener.onResume(getApplication());
    }

    @Override
    protected void onPause() {
        lifecycleListener.onPause(getApplication());
        super.onPause();
    }
}
