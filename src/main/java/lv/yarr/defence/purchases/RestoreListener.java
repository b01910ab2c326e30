/*
 * Callback for purchases the store reports as restored.
 */
package lv.yarr.defence.purchases;

import com.badlogic.gdx.pay.Transaction;

public interface RestoreListener {

    void purchaseRestored(Transaction transaction);
}
