/*
 * Base for anything with a price: claim runs the subclass payment only when the price is
 * available, and otherwise neither callback runs.
 */
package lv.yarr.defence.data.price;

import lv.yarr.defence.screens.game.GameContext;

public abstract class Priceable {
	public void claim(GameContext ctx, Runnable onClaimed, Runnable onFailed) {
		if(!isAvailable(ctx)) {
			return;
		}
		claimInternal(ctx, onClaimed, onFailed);
	}
	protected abstract void claimInternal(GameContext ctx, Runnable onClaimed, Runnable onFailed);
	public abstract String getPriceString(GameContext ctx);
	public abstract boolean isAvailable(GameContext ctx);
}
