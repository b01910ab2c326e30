/*
 * Global callback for each completed purchase, receiving the price info (possibly null), the store
 * transaction, the resolved key and a success flag.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.pay.Transaction;

public interface PurchaseListener {
    void onPurchaseDone(PurchaseInfo purchaseInfo, Transaction transaction, PurchaseKey purchaseKey, boolean succes);
}
