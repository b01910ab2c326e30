/*
 * Charges premium currency as a price. Availability asks the game logic whether the balance covers
 * the price, and claiming spends that amount, records the given source with the spend, and reports
 * success.
 */
package lv.yarr.defence.data.price;

import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.logic.GameLogicUtil;
import lv.yarr.defence.screens.game.GameContext;

public class PriceDiamond extends Priceable {
	private int price;
	private AnalyticsEvents.PremiumSpend.Source source;

	public PriceDiamond(int price, AnalyticsEvents.PremiumSpend.Source source) {
		this.price = price;
		this.source = source;
	}

	@Override
	public boolean isAvailable(GameContext ctx) {
		return ctx.getLogic().haveEnoughPremiumCurrency(price);
	}

	@Override
	public void claimInternal(GameContext ctx, Runnable onClaimed, Runnable onFailed) {
		// Checked again here so a direct claimInternal call with too little currency runs onFailed
		// instead of spending.
		if(!isAvailable(ctx)) {
			onFailed.run();
			return;
		}
		GameLogicUtil.spendPremiumCurrency(price, source);
		onClaimed.run();
	}

	@Override
	public String getPriceString(GameContext ctx) {
		return String.valueOf(price);
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
