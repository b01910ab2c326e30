/*
 * Time-locked price that costs nothing: claiming only stamps and saves the claim time through the
 * parent, then reports success, and the price shows FREE while unlocked.
 */
package lv.yarr.defence.data.price;

import lv.yarr.defence.screens.game.GameContext;

public class PriceFree extends PriceTimeLocked {
	public PriceFree(String sysName, float lockForSec) {
		super(sysName, lockForSec);
	}

	@Override
	public boolean isAvailable(GameContext ctx) {
		return super.isAvailable(ctx);
	}

	@Override
	public void claimInternal(GameContext ctx, Runnable onClaimed, Runnable onFailed) {
		super.claimInternal(ctx, onClaimed, onFailed);
		onClaimed.run();
	}

	@Override
	public String getAvailablePriceString() {
		return "FREE";
	}
}
