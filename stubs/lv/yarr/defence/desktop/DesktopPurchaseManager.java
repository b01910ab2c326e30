package lv.yarr.defence.desktop;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;

import java.util.Date;

/**
 * Stand-in for an app store on the desktop, where the game has none. It installs at once, knows no
 * prices, and answers every purchase unpaid (a purchase error), so nothing is granted. Only a
 * test's own call to {@link #setPaying(boolean)} makes it pay; paid entitlements are then handed
 * back on restore.
 */
public class DesktopPurchaseManager implements PurchaseManager {

    private PurchaseObserver observer;
    private PurchaseManagerConfig config;
    private boolean installed;
    private boolean paying;
    private int orders;
    private final Array<Transaction> purchased = new Array<>();

    /** For tests: whether purchases are paid from now on. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public String storeName() {
        return "DESKTOP";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        installed = true;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        installed = false;
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (!paying) {
            observer.handlePurchaseError(new GdxPayException("Payment declined: the desktop store takes no payment"));
            return;
        }
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setOrderId("desktop-" + (++orders));
        transaction.setPurchaseTime(new Date());
        // Consumables are used up; only entitlements come back on restore, as in a real store.
        Offer offer = config.getOffer(identifier);
        if (offer != null && offer.getType() == OfferType.ENTITLEMENT) {
            purchased.add(transaction);
        }
        observer.handlePurchase(transaction);
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(purchased.toArray(Transaction.class));
    }

    /** The store has no catalogue, so it knows no prices. */
    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
