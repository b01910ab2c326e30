package lv.yarr.defence.purchases;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Timer;

public class DebugPurchaseManager implements PurchaseManager {

	/**
	 * Stays false until the delayed task runs, so getInformation returns null during the first
	 * five seconds.
	 */
	private boolean installed;
	private PurchaseObserver observer;

	@Override
	public void install(PurchaseObserver purchase, PurchaseManagerConfig config, boolean autoFetchInfo) {
		this.observer = purchase;
		// The delay is in seconds; handleInstall reaches the observer on the thread that drives
		// the libGDX Timer, not inside install.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				installed = true;
				observer.handleInstall();
			}
		}, 5);
		System.out.println("Debug Purchase Manager");
	}

	@Override
	public boolean installed() {
		return installed;
	}

	@Override
	public void purchase(String identifier) {
		// The observer is called synchronously inside purchase, before purchase returns to the
		// caller.
		observer.handlePurchase(createTransaction(identifier));
	}

	private Transaction createTransaction(String identifier) {
		Transaction transaction = new Transaction();
		transaction.setIdentifier(identifier);
		// MathUtils.random(int, int) includes both ends, so an order ID looks like "0_53210" and
		// always has five digits after the prefix.
		transaction.setOrderId("0_" + MathUtils.random(10000, 99999));
		transaction.setPurchaseCostCurrency("USD");
		// Every transaction reports the same cost and currency, whichever key was bought.
		transaction.setPurchaseCost(100);
		return transaction;
	}

	@Override
	public void purchaseRestore() {
		// An empty array, not null, so the observer takes its normal restore path with zero
		// transactions.
		observer.handleRestore(new Transaction[] {});
	}

	@Override
	public Information getInformation(String identifier) {
		if (!installed)
			return null;

		// fromSku throws for an identifier that matches no key on the current platform.
		PurchaseKey key = PurchaseKey.fromSku(identifier);
		switch (key) {
			case PREMIUM_CURRENCY_TIER_1: {
				return new Information("premium_tier_1", "premium 1", "USD 1,99");
			}
			case PREMIUM_CURRENCY_TIER_2: {
				return new Information("premium_tier_2", "premium 2", "USD 4,99");
			}
			case PREMIUM_CURRENCY_TIER_3: {
				return new Information("premium_tier_3", "premium 3", "USD 9,99");
			}
			case PREMIUM_CURRENCY_TIER_4: {
				return new Information("premium_tier_4", "premium 4", "USD 19,99");
			}
			case PREMIUM_CURRENCY_TIER_5: {
				return new Information("premium_tier_5", "premium 5", "USD 49,99");
			}
			case PREMIUM_CURRENCY_TIER_6: {
				return new Information("premium_tier_6", "premium 6", "USD 99,99");
			}
			case NO_ADS: {
				return new Information("no_ads", "no ads", "USD 2,99");
			}
			case STARTER_PACK: {
				return new Information("starter_pack", "starter pack", "USD 4,99");
			}
			case LASER_PACK: {
				return new Information("laser_pack", "laser pack", "USD 19,99");
			}
		}
		// Only reached if a key without a case is added to the enum.
		return null;
	}

	@Override
	public void dispose() {

	}

	@Override
	public String storeName() {
		return "DEBUG";
	}
}
