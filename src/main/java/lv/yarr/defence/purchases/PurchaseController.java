/*
 * Coordinates in-app purchases: it registers every PurchaseKey offer with a store manager, tracks
 * at most one pending purchase with its caller's callback, and turns store callbacks into
 * analytics, global suspend hold and release, and listener calls. Readiness comes asynchronously
 * through the inner observer, so a purchase requested before installation is queued and sent from
 * handleInstall. Prices come from the store when available and are written to and read from
 * PurchaseControllerCache.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.events.GlobalSuspendEvent;
import lv.yarr.defence.events.PurchaseControllerInstalledEvent;

public class PurchaseController {
    private static final String TAG = PurchaseController.class.getSimpleName();

    /**
     * May be null; every public method that talks to the store checks it first and then does
     * nothing or reports failure.
     */
    private final PurchaseManager purchaseManager;

    private PurchaseObserver storeListener;
    /**
     * Global callbacks that receive every completed purchase or restored transaction,
     * independently of per-request listeners.
     */
    private PurchaseListener successfulPurchaseListener;
    private RestoreListener successfulRestoreListener;
    /**
     * listener and purchaseKey describe the single purchase in flight; both are set in
     * handlePurchase and cleared together when it ends, so a non-null listener means a purchase is
     * pending.
     */
    private PurchaseTransactionListener listener;
    private PurchaseTransactionListener restoreListener;
    private PurchaseKey purchaseKey;
    /**
     * Set by the observer on install success and cleared on install error.
     */
    private boolean isReady;
    private PurchaseManagerConfig config;

    public PurchaseController(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
        // With no manager, no observer or config is built and setup never runs.
        if (this.purchaseManager == null) {
            return;
        }

        storeListener = new Listener();
        config = new PurchaseManagerConfig();
        // Offers are registered under the platform SKU from PurchaseKey; the currency tiers and
        // packs are consumable, while no-ads is an entitlement.
        addOffer(config, PurchaseKey.PREMIUM_CURRENCY_TIER_1.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.PREMIUM_CURRENCY_TIER_2.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.PREMIUM_CURRENCY_TIER_3.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.PREMIUM_CURRENCY_TIER_4.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.PREMIUM_CURRENCY_TIER_5.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.PREMIUM_CURRENCY_TIER_6.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.STARTER_PACK.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.LASER_PACK.getSku(), OfferType.CONSUMABLE);
        addOffer(config, PurchaseKey.NO_ADS.getSku(), OfferType.ENTITLEMENT);
        config.addStoreParam("GooglePlay", "GOOGLE_PLAY_LICENSE_KEY_PLACEHOLDER");
        config.addStoreParam("AppleiOS", /*APP SECRET*/ "");
        // Installation starts at construction; readiness arrives later through
        // Listener.handleInstall.
        setup();
    }

    private Offer addOffer(PurchaseManagerConfig pmc, String sku, OfferType type) {
        Offer o = new Offer();
        o.setType(type);
        o.setIdentifier(sku);
        pmc.addOffer(o);
        return o;
    }

    private void setup() {
        // The true flag asks the manager to fetch offer information during install. It is run
        // again from handlePurchase when not ready, reusing the same observer and config.
        purchaseManager.install(storeListener, config, true);
    }

    public void handlePurchase(PurchaseKey purchaseKey, PurchaseTransactionListener listener) {
        if (purchaseManager == null) {
            listener.onFinish(false);
            return;
        }
        // A second request is refused at once and leaves the pending one untouched.
        if (this.listener != null) {
            Gdx.app.error(TAG, "Previous transaction still in progress.");
            listener.onFinish(false);
            return;
        }
        this.listener = listener;
        this.purchaseKey = purchaseKey;

        // Each accepted request takes a hold that purchaseFailed or handleVerifiedPurchase
        // releases when the request ends.
        GlobalSuspendEvent.dispatchHold();
        // When not ready, the request waits: handleInstall calls purchase because listener is
        // already set, and an install error ends it through purchaseFailed.
        if (!isReady()) {
            setup();
        } else {
            purchase();
        }
    }

    public boolean isReady() {
        return isReady;
    }

    private void purchase() {
        GameAnalyst.logPurchaseStarted(purchaseKey.getSku());
        purchaseManager.purchase(purchaseKey.getSku());
    }

    private void purchaseFailed() {
        // This guard covers install errors and cancellations that arrive with no pending request,
        // such as a failure of the constructor's first install.
        if (listener == null) {
            Gdx.app.debug(TAG, "Purchase failed without listener. Aborting.");
            return;
        }
        GameAnalyst.logPurchaseFailed(purchaseKey.getSku());
        GlobalSuspendEvent.dispatchRelease();
        listener.onFinish(false);
        // Clearing both fields frees the controller for the next handlePurchase.
        listener = null;
        purchaseKey = null;
    }

    public void setSuccessfulPurchaseListener(PurchaseListener listener) {
        this.successfulPurchaseListener = listener;
    }

    public void setSuccessfulRestoreListener(RestoreListener successfulRestoreListener) {
        this.successfulRestoreListener = successfulRestoreListener;
    }

    public void restorePurchases(PurchaseTransactionListener listener) {
        if(purchaseManager == null) {
            return;
        }
        // Unlike the purchase listener, this one is not cleared when the restore ends.
        this.restoreListener = listener;
        GlobalSuspendEvent.dispatchHold();
        purchaseManager.purchaseRestore();
    }

    public PurchaseInfo getPurchaseInfo(PurchaseKey purchaseKey) {
        Information info = null;
        // The store is asked only after install; before that the cached values are returned.
        if (purchaseManager != null && isReady) {
            info = purchaseManager.getInformation(purchaseKey.getSku());
        }
        // Both null and the library's UNAVAILABLE marker fall back to the cache.
        if (info != null && info != Information.UNAVAILABLE) {
            final String localPrice = info.getLocalPricing();
            // A missing numeric price becomes 0 instead of failing.
            final double doublePrice = info.getPriceAsDouble() != null ?
                    info.getPriceAsDouble() : 0d;
            // Without a localized price string nothing is cached, and the last cached entry is
            // returned instead.
            if (localPrice == null) {
                return getCachedPurchaseInfo(purchaseKey);
            }
            PurchaseInfo purchaseInfo = new PurchaseInfo(localPrice, doublePrice, info.getPriceCurrencyCode());
            // Each usable store answer overwrites the cache; for example, "1,99 €", 1.99 and "EUR"
            // are saved under this key's SKU and returned.
            PurchaseControllerCache.savePurchaseInfo(purchaseKey, purchaseInfo);
            return purchaseInfo;
        } else {
            return getCachedPurchaseInfo(purchaseKey);
        }
    }

    /**
     * Returns null when nothing has been cached for this key.
     */
    private PurchaseInfo getCachedPurchaseInfo(PurchaseKey purchaseKey) {
        return PurchaseControllerCache.getPurchaseInfo(purchaseKey);
    }

    /**
     * Logs the raw store fields next to the resolved PurchaseInfo for the same key.
     */
    private void debugInfo(PurchaseKey purchaseKey) {
        Information in = purchaseManager.getInformation(purchaseKey.getSku());
        if (in == null) {
            Gdx.app.log(TAG, "Can't retrieve purchase info");
            return;
        }
        Gdx.app.log(TAG, "FOR ID: " + purchaseKey.getSku());
        Gdx.app.log(TAG, "LOCAL PRICE: " + in.getLocalPricing());
        Gdx.app.log(TAG, "LOCAL NAME: " + in.getLocalName());
        Gdx.app.log(TAG, "LOCAL DESC: " + in.getLocalDescription());
        Gdx.app.log(TAG, "CURRENCY CODE: " + in.getPriceCurrencyCode());

        PurchaseInfo pInfo = getPurchaseInfo(purchaseKey);
        Gdx.app.log(TAG, "PurchaseInfo.price: " + pInfo.localPrice);
        Gdx.app.log(TAG, "PurchaseInfo.currencyCode:  " + pInfo.currencyCode);
    }

    /**
     * Observer passed to the manager; its callbacks change the controller's fields, ending pending
     * purchases and restores.
     */
    private class Listener implements PurchaseObserver {

        /* A call-back for when the purchase manager is set up and ready.
         * In case of errors, handleInstallError(Throwable e) is called.
         */
        @Override
        public void handleInstall() {
            Gdx.app.debug(TAG, "Install success");
            // Set before purchase so that a request queued during installation is sent now.
            isReady = true;
            if (listener != null) {
                purchase();
            }
            // The installed event is dispatched only once the App instance exists; an earlier
            // install is just logged.
            if (App.isInst()) {
                PurchaseControllerInstalledEvent.dispatch();
            } else {
                Gdx.app.error(TAG, "APP not initialized");
            }
        }

        @Override
        public void handleInstallError(Throwable e) {
            // A failed install ends any purchase waiting on it; the next handlePurchase calls
            // setup again.
            isReady = false;
            Gdx.app.debug(TAG, "Install error." + e);
            purchaseFailed();
        }

        /* Called when a single or batch of transactions has been restored. */
        @Override
        public void handleRestore(Transaction[] transactions) {
            if (transactions == null) {
                Gdx.app.error(TAG, "Empty transactions");
                return;
            }
            if (successfulRestoreListener != null) {
                // Only transactions marked as purchased reach the restore listener, though the
                // count logged below includes all of them.
                for(int i = 0; i < transactions.length; i++) {
                    Transaction transaction = transactions[i];
                    if (!transaction.isPurchased()) {
                        continue;
                    }
                    successfulRestoreListener.purchaseRestored(transaction);
                }
            }

            if (restoreListener == null) {
                Gdx.app.debug(TAG, "Restore without listener.");
                return;
            }
            Gdx.app.debug(TAG, "Restored: " + transactions.length);
            // This release balances the hold taken in restorePurchases.
            GlobalSuspendEvent.dispatchRelease();
            restoreListener.onFinish(true);
        }

        /* Called on a restore error. */
        @Override
        public void handleRestoreError(Throwable e) {
            if (restoreListener == null) {
                Gdx.app.debug(TAG, "Restore without listener.");
                return;
            }
            Gdx.app.debug(TAG, "Restore error." + e);
            GlobalSuspendEvent.dispatchRelease();
            restoreListener.onFinish(false);
        }

        /* Called with the result of a purchase transaction. */
        @Override
        public void handlePurchase(Transaction transaction) {
            // Without an identifier the previously set purchaseKey is kept
            if (transaction != null && transaction.getIdentifier() != null) {
                // fromSku throws for an identifier that matches no key on the current platform.
                purchaseKey = PurchaseKey.fromSku(transaction.getIdentifier());
            }
            // Every transaction that reaches this callback is reported as successful.
            handleVerifiedPurchase(transaction, true);
        }

        public void handleVerifiedPurchase(Transaction transaction, boolean success) {
            // The global listener is told about every completed purchase, including one with no
            // pending request, before the per-request listener.
            if (successfulPurchaseListener != null) {
                successfulPurchaseListener.onPurchaseDone(getPurchaseInfo(purchaseKey), transaction, purchaseKey, success);
            }

            GameAnalyst.logPurchaseCompleted(purchaseKey.getSku());

            // With no pending request there is no hold to release and no callback to finish.
            if (listener == null) {
                Gdx.app.debug(TAG, "Purchase successful without listener. Aborting.");
                return;
            }
            GlobalSuspendEvent.dispatchRelease();
            Gdx.app.log(TAG, "Purchase successful. " + purchaseKey);
            listener.onFinish(success);
            listener = null;
            purchaseKey = null;
        }

        /* Called on a purchase error. */
        @Override
        public void handlePurchaseError(Throwable e) {
            // An error ends the pending request with false through the same path as an install
            // failure.
            Gdx.app.error(TAG, "Purchase error. " + purchaseKey + ". " + e);
            purchaseFailed();
        }

        @Override
        public void handlePurchaseCanceled() {
            Gdx.app.debug(TAG, "Purchase canceled");
            purchaseFailed();
        }
    }
}
