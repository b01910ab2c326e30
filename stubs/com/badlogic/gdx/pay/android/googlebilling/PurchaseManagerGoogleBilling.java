package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.InvalidItemException;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for gdx-pay's {@code PurchaseManagerGoogleBilling} (gdx-pay-android-googlebilling, served
 * only as an Android library). It plays Google Play's part itself, as a store that takes no
 * payment here: it installs with the game's offers but knows no prices, and every purchase comes
 * back unpaid (a billing error, so the observer hears handlePurchaseError) unless a test's own call
 * to {@link #setPaying(boolean)} makes it pay. A paid purchase carries Play's purchase JSON with an
 * empty signature, as there is no Google key here to sign with. As with the billing client, answers
 * come later, on the main thread (under Robolectric, when the main looper runs), and purchase
 * results go through {@link #onPurchasesUpdated(BillingResult, List)}, which a subclass may
 * override. Paid entitlements stay owned and come back on restore; consumables are used up.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager, PurchasesUpdatedListener {

    private final Activity activity;
    private final List<Purchase> ownedEntitlements = Collections.synchronizedList(new ArrayList<>());
    private final List<String> purchaseRequests = Collections.synchronizedList(new ArrayList<>());
    private volatile PurchaseObserver observer;
    private volatile PurchaseManagerConfig config;
    private volatile boolean installed;
    private volatile boolean paying;
    private int orders;

    public PurchaseManagerGoogleBilling(Activity activity) {
        this.activity = activity;
    }

    /** Stand-in only, for tests: whether purchases asked from now on are paid (default: false). */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** Stand-in only: the identifiers of the purchases asked so far, oldest first. */
    public List<String> getPurchaseRequests() {
        synchronized (purchaseRequests) {
            return new ArrayList<>(purchaseRequests);
        }
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        post(() -> {
            installed = true;
            PurchaseObserver o = this.observer;
            if (o != null) o.handleInstall();
        });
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
        purchaseRequests.add(identifier);
        PurchaseObserver o = observer;
        if (o == null) return;
        if (!installed) {
            post(() -> o.handlePurchaseError(new GdxPayException("The store is not installed")));
            return;
        }
        Offer offer = config.getOffer(identifier);
        if (offer == null) {
            post(() -> o.handlePurchaseError(new InvalidItemException(identifier)));
            return;
        }
        boolean pays = paying;
        post(() -> {
            if (!pays) {
                onPurchasesUpdated(result(BillingResponseCode.ERROR, "Not paid: the stand-in store takes no payment"), null);
                return;
            }
            boolean entitlement = offer.getType() == OfferType.ENTITLEMENT;
            if (entitlement && owns(identifier)) {
                onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
                return;
            }
            Purchase purchase = newPurchase(identifier);
            if (entitlement) ownedEntitlements.add(purchase);
            onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        });
    }

    @Override
    public void purchaseRestore() {
        post(() -> {
            PurchaseObserver o = observer;
            if (o == null) return;
            List<Transaction> transactions = new ArrayList<>();
            synchronized (ownedEntitlements) {
                for (Purchase purchase : ownedEntitlements) {
                    transactions.add(toTransaction(purchase));
                }
            }
            o.handleRestore(transactions.toArray(new Transaction[0]));
        });
    }

    /** Passes completed purchases to the observer; pending ones wait, failures are reported. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PurchaseObserver o = observer;
        if (o == null) return;
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    o.handlePurchase(toTransaction(purchase));
                }
            }
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            o.handlePurchaseCanceled();
        } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            o.handlePurchaseError(new ItemAlreadyOwnedException());
        } else {
            o.handlePurchaseError(new GdxPayException("Purchase failed with response code " + responseCode
                    + ": " + billingResult.getDebugMessage()));
        }
    }

    /** The store knows no prices. */
    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }

    private boolean owns(String identifier) {
        synchronized (ownedEntitlements) {
            for (Purchase purchase : ownedEntitlements) {
                if (purchase.getSku().equals(identifier)) return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String identifier) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + (++orders));
            json.put("packageName", activity.getPackageName());
            json.put("productId", identifier);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Transaction toTransaction(Purchase purchase) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(purchase.getSku());
        transaction.setStoreName(storeName());
        transaction.setOrderId(purchase.getOrderId());
        transaction.setRequestId(purchase.getPurchaseToken());
        transaction.setPurchaseTime(new Date(purchase.getPurchaseTime()));
        transaction.setPurchaseText("Purchased: " + purchase.getSku());
        transaction.setTransactionData(purchase.getOriginalJson());
        transaction.setTransactionDataSignature(purchase.getSignature());
        return transaction;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
