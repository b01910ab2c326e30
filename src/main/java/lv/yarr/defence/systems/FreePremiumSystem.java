/*
 * Tracks two claim cooldowns, one for free rewards and one for ad rewards, each backed by a timer
 * and a claim timestamp kept in preferences. Timers are rebuilt from the saved wall-clock time at
 * construction and on resume. A claim is available whenever its timer is not running. The listener
 * gets onGlobalChange when a claim is made or a cooldown expires, and onDelayChange every frame
 * while either cooldown runs.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.utils.TimeUtils;
import com.soldatix.common.Timer;
import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.common.PreferencesHelper;

public class FreePremiumSystem extends AppSystemAdapter implements FreePremiumHandler {
    private static final String KEY_LAST_AD_CLAIM = "lastAd";
    private static final String KEY_LAST_FREE_CLAIM = "lastFree";
    /**
     * Delays are in seconds: one hour for ads and 24 hours for free claims.
     */
    private static final float AD_CLAIM_DELAY = 60 * 60;
    private static final float FREE_CLAIM_DELAY = 60 * 60 * 24;

    private final Timer adClaimTimer = new Timer();
    private final Timer freeClaimTimer = new Timer();
    private final PreferencesHelper prefs = new PreferencesHelper("data_free_premium.xml");
    private Listener listener;

    public FreePremiumSystem() {
        reloadTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadTimers();
    }

    /**
     * Time spent paused is accounted for by working the delay out again from the stored wall-clock
     * time, not from accumulated frame deltas.
     */
    private void reloadTimers() {
        float delay = evalDelayLeft(KEY_LAST_FREE_CLAIM, FREE_CLAIM_DELAY);
        // A non-positive delay means never claimed or already expired; no timer is started and a
        // running one is run out, so the claim reads as available.
        if (delay > 0) {
            startFreeClaimTimer(delay);
        } else if (freeClaimTimer.isRunning()) {
            freeClaimTimer.update(freeClaimTimer.getTimeLeft());
        }
        delay = evalDelayLeft(KEY_LAST_AD_CLAIM, AD_CLAIM_DELAY);
        if (delay > 0) {
            startAdClaimTimer(delay);
        } else if (adClaimTimer.isRunning()) {
            adClaimTimer.update(adClaimTimer.getTimeLeft());
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        adClaimTimer.update(delta);
        freeClaimTimer.update(delta);

        // onDelayChange fires every frame while either cooldown is counting, which allows a
        // countdown display; it stops once both timers are idle.
        if (adClaimTimer.isRunning() || freeClaimTimer.isRunning()) {
            if (listener != null) listener.onDelayChange();
        }
    }

    /**
     * A null listener is allowed, because every notification checks for it. This method returns
     * this so that the call can be chained.
     */
    public FreePremiumHandler setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onFreeClaim() {
        // The timer and the saved timestamp both start at the current time, so a reload right
        // afterwards gets back almost the full delay.
        startFreeClaimTimer(FREE_CLAIM_DELAY);
        saveLastClaimTime(KEY_LAST_FREE_CLAIM);
        onChange();
    }

    @Override
    public void onAdClaim() {
        startAdClaimTimer(AD_CLAIM_DELAY);
        saveLastClaimTime(KEY_LAST_AD_CLAIM);
        onChange();
    }

    @Override
    public boolean hasFreeClaim() {
        return !freeClaimTimer.isRunning();
    }

    @Override
    public boolean hasAdClaim() {
        return !adClaimTimer.isRunning();
    }

    @Override
    public float getAdDelay() {
        return adClaimTimer.getTimeLeft();
    }

    @Override
    public float getFreeDelay() {
        return freeClaimTimer.getTimeLeft();
    }

    /**
     * Returns -1 when no claim was saved (the default is -1) or the stored time is not positive.
     * Otherwise it returns the seconds remaining, for example 3600 - 1800 = 1800 for an ad claimed
     * 30 minutes ago; the result is negative once the cooldown is over.
     */
    private float evalDelayLeft(String key, float fullDelay) {
        long lastClaim = prefs.getLong(key, -1);
        return lastClaim > 0
                ? fullDelay - (float)(TimeUtils.millis() - lastClaim) / 1000
                : -1;
    }

    private void startFreeClaimTimer(float time) {
        // When the timer runs out, the listener is told that a claim has become available.
        freeClaimTimer.start(time, new Timer.Listener() {
            @Override
            public void onTimeUp() {
                onFreeClaimAvailable();
            }
        });
    }

    private void startAdClaimTimer(float time) {
        adClaimTimer.start(time, new Timer.Listener() {
            @Override
            public void onTimeUp() {
                onAdClaimAvailable();
            }
        });
    }

    private void onFreeClaimAvailable() {
        onChange();
    }

    private void onAdClaimAvailable() {
        onChange();
    }

    private void onChange() {
        if (listener != null) {
            listener.onGlobalChange();
        }
    }

    private void saveLastClaimTime(String key) {
        // Wall-clock milliseconds are stored so that the cooldown carries over between sessions.
        prefs.putLong(key, TimeUtils.millis());
    }


    public interface Listener {
        void onGlobalChange();
        void onDelayChange();
    }
}
