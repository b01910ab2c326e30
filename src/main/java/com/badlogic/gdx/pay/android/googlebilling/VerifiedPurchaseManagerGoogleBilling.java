/*
 * Extends the Google Billing purchase manager so that a successful purchase update is passed on
 * only after two checks per purchase: a local signature check, then an online check through
 * purchaseValidation, whose answer arrives in a callback. Results that are not OK, or that carry
 * no purchase list, go straight to the parent handling. A purchase that fails either check is
 * logged through GameAnalyst and reported to the observer saved by install, so install must run
 * before updates are handled.
 */
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import lv.yarr.defence.analytics.GameAnalyst;

import tower.defense.game.android.AppsflyerPurchaseValidationAndroid;

public class VerifiedPurchaseManagerGoogleBilling extends PurchaseManagerGoogleBilling {

    /**
     * Kept from install so that failed checks can be reported; while it is null,
     * onPurchasesUpdated drops every update.
     */
    private PurchaseObserver observer;
    private AppsflyerPurchaseValidationAndroid purchaseValidation;

    public VerifiedPurchaseManagerGoogleBilling(Activity activity,
                                                AppsflyerPurchaseValidationAndroid purchaseValidation) {
        super(activity);
        this.purchaseValidation = purchaseValidation;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        super.install(observer, config, autoFetchInformation);

        this.observer = observer;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // Before install there is no observer, so the update is ignored entirely, parent handling
        // included.
        if (observer == null)
            return;

        // Anything other than an OK result with purchases is left to the default handling
        if (responseCode != BillingResponseCode.OK || purchases == null) {
            super.onPurchasesUpdated(billingResult, purchases);
            return;
        }

        // To reach this point, the returned code must be OK and the purchases can't be null

        verifiedOnPurchasesUpdated(billingResult, purchases);
    }

    private void verifiedOnPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (observer == null)
            return;

        // A purchase that fails a check is logged, reported to the observer as a purchase error (so
        // the game's transaction ends) and skipped; the remaining purchases are still processed.
        for (Purchase purchase : purchases) {
            if (!isSignatureValid(purchase)) {
                GameAnalyst.logPurchaseFailedNotValid(purchase.getSku());
                Gdx.app.error("VerifiedPurchaseManagerGoogleBilling", "Invalid purchase signature.");
                observer.handlePurchaseError(new GdxPayException("Invalid purchase signature."));
                continue;
            }

            // Each purchase is checked on its own, and on success the parent gets a one-element
            // list, so several purchases mean one parent call per valid purchase as each result
            // comes in; for example, two valid purchases give two separate calls.
            purchaseValidation.verifyPurchase(purchase, result -> {
                if (result) {
                    super.onPurchasesUpdated(billingResult, Arrays.asList(purchase));
                } else {
                    GameAnalyst.logPurchaseFailedNotValid(purchase.getSku());
                    Gdx.app.error("VerifiedPurchaseManagerGoogleBilling", "Purchase failed to be validated online.");
                    observer.handlePurchaseError(new GdxPayException("Purchase failed to be validated online."));
                }
            });
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        // Checks the signature against the purchase's original JSON with the embedded public key;
        // a mismatch makes the purchase count as invalid.
        return Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.getOriginalJson(), purchase.getSignature());
    }
}
