/*
 * Time-locked price paid by watching a rewarded video at the given placement; the lock starts only
 * when the video reports success.
 */
package lv.yarr.defence.data.price;

import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.screens.game.GameContext;

public class PriceRewarded extends PriceTimeLocked {
	private String placement;

	public PriceRewarded(String sysName, float lockForSec, String placement) {
		super(sysName, lockForSec);
		this.placement = placement;
	}

	@Override
	public void claimInternal(GameContext ctx, Runnable onClaimed, Runnable onFailed) {
		Ads.showRewardedVideo(ctx, success -> {
			// On failure the claim time is untouched, so the price stays available for another
			// try.
			if(success) {
				super.claimInternal(ctx, onClaimed, onFailed);
				onClaimed.run();
			} else {
				onFailed.run();
			}
		}, placement);
	}

	public String getPlacement() {
		return placement;
	}

	@Override
	public String getAvailablePriceString() {
		return "REWARD";
	}
}
