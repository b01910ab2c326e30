/*
 * Per-request completion callback, told whether a purchase or restore succeeded; empty is a no-op
 * instance for callers that need no result.
 */
package lv.yarr.defence.purchases;

public interface PurchaseTransactionListener {
    void onFinish(boolean success);

    PurchaseTransactionListener empty = new PurchaseTransactionListener() {
        @Override
        public void onFinish(boolean success) {

        }
    };
}
