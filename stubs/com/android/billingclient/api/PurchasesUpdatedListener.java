package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Google Play Billing client's (3.x) {@code PurchasesUpdatedListener}: told the
 * purchases a billing flow (or a purchase made outside the app) brought.
 */
public interface PurchasesUpdatedListener {
    /** purchases is null when the result is not OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
