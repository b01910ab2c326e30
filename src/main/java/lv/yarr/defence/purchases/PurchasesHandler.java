/*
 * Turns completed or restored store purchases into game effects and, for new verified purchases,
 * revenue analytics. Unverified purchases are dropped before anything happens. A verified purchase
 * first applies the item through handlePurchase and only then logs revenue, so a revenue early
 * return never withholds the item. Restores only reapply the item and log nothing.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Transaction;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;

public class PurchasesHandler implements PurchaseListener, RestoreListener {

    @Override
    public void onPurchaseDone(PurchaseInfo purchaseInfo, Transaction transaction, PurchaseKey key, boolean verified) {
        if (!verified) {
            Gdx.app.error("PurchasesHandler", "Purchase verification failed! Aborting.");
            return;
        }
        onPurchaseDoneSuccessfully(purchaseInfo, transaction, key);
    }

    private void onPurchaseDoneSuccessfully(PurchaseInfo purchaseInfo, Transaction transaction, PurchaseKey key) {
        handlePurchase(key);
        // A null transaction still grants the item but skips revenue logging.
        if (transaction != null) {
            // A zero cost becomes "0", which the check below treats as missing.
            String purchaseCost = String.valueOf(transaction.getPurchaseCost());
            String purchaseCostCurrency = transaction.getPurchaseCostCurrency();
            // Fall back to the store listing price when the transaction carries no cost data; with
            // no listing price either (none fetched or cached), there is no revenue to log.
            if (purchaseCostCurrency == null || purchaseCost == null || purchaseCost.equals("0")) {
                if (purchaseInfo == null) return;
                purchaseCostCurrency = purchaseInfo.currencyCode;
                purchaseCost = Double.toString(purchaseInfo.priceAsDouble);
            }
            GameAnalyst.logRevenue(transaction.getOrderId(), key.getSku(), purchaseCost, purchaseCostCurrency);
        }
    }

    @Override
    public void purchaseRestored(Transaction transaction) {
        // Restores map the store identifier back to a key by SKU, with no verification or
        // analytics.
        handlePurchase(PurchaseKey.fromSku(transaction.getIdentifier()));
    }

    private void handlePurchase(PurchaseKey key) {
        // Currency tiers take no action here, and any key not listed throws.
        switch (key) {
            case PREMIUM_CURRENCY_TIER_1:
            case PREMIUM_CURRENCY_TIER_2:
            case PREMIUM_CURRENCY_TIER_3:
            case PREMIUM_CURRENCY_TIER_4:
            case PREMIUM_CURRENCY_TIER_5:
            case PREMIUM_CURRENCY_TIER_6:
                break;
            case STARTER_PACK:
            case LASER_PACK:
                App.inst().getGameLogic().offerPurchased(key);
                break;
            case NO_ADS:
                App.inst().getGameLogic().noAdsPurchased();
                break;
            default:
                throw new IllegalStateException();
        }
    }
}
