/*
 * Price that becomes available again a fixed number of seconds after each claim. The last claim
 * time is kept in preferences under a key built from the system name, so the lock survives
 * restarts. Subclasses call claimInternal to start the lock and supply the text shown while
 * unlocked; while locked, the remaining time is shown instead.
 */
package lv.yarr.defence.data.price;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.utils.TimeFormatUtil;

public abstract class PriceTimeLocked extends Priceable {
	/**
	 * One preferences store shared by every instance; distinct sysName values keep their keys
	 * apart.
	 */
	private static final PreferencesHelper prefs = new PreferencesHelper("data_price_lock.xml");

	private String sysName;
	private float lockForSec;
	private long lastClaimTime = 0;

	public PriceTimeLocked(String sysName, float lockForSec) {
		this.sysName = sysName;
		this.lockForSec = lockForSec;
		load();
	}

	@Override
	public boolean isAvailable(GameContext ctx) {
		return getTimeLeftSec() <= 0.0f;
	}

	@Override
	public void claimInternal(GameContext ctx, Runnable onClaimed, Runnable onFailed) {
		lastClaimTime = TimeUtils.millis();
		save();
	}

	@Override
	public String getPriceString(GameContext ctx) {
		return isAvailable(ctx) ? getAvailablePriceString() : getTimeLeftString();
	}

	private void save() {
		prefs.putLong("price_" + sysName, lastClaimTime);
	}

	private void load() {
		lastClaimTime = prefs.getLong("price_" + sysName, 0);
	}

	private long getTimeElapsedMillis() {
		return TimeUtils.timeSinceMillis(lastClaimTime);
	}

	public float getTimeLeftSec() {
		// Example: lockForSec 60 with 45000 ms since the claim gives 15. A never-claimed price
		// loads 0, so the elapsed time is huge and the result clamps to 0.
		return Math.max(0.0f, lockForSec - getTimeElapsedMillis() / 1000.0f);
	}

	private String getTimeLeftString() {
		return TimeFormatUtil.formatTime(MathUtils.ceil(getTimeLeftSec()));
	}

	public abstract String getAvailablePriceString();
}
