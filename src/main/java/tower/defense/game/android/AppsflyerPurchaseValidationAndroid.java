/*
 * Sends Google Play purchases to AppsFlyer for validation and hands each outcome back to the
 * caller's callback. The constructor registers one validator listener on the AppsFlyer singleton.
 * verifyPurchase queues the callback in callbacksList and starts validation with price and
 * currency taken from the game's purchase catalog. The listener's success or failure callback then
 * completes the oldest queued callback. A null purchase fails at once and is never queued.
 */
package tower.defense.game.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.android.googlebilling.Security;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.defence.App;
import lv.yarr.defence.purchases.PurchaseInfo;
import lv.yarr.defence.purchases.PurchaseKey;

public class AppsflyerPurchaseValidationAndroid {

    private Context appContext = null;
    /**
     * Callbacks waiting for a validator result. verifyPurchase appends to the end and
     * processLastValidationResult removes from the front.
     */
    private Array<PurchaseVerificationResult> callbacksList = new Array<>();

    public AppsflyerPurchaseValidationAndroid(Activity activity) {
        appContext = activity.getApplicationContext();
        // Registered once per object; this single listener answers every later verifyPurchase call
        // made on it.
        AppsFlyerLib.getInstance().registerValidatorListener(appContext, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d("AppsflyerIAPValidation", "Purchase validated successfully");
                processLastValidationResult(true);
            }

            @Override
            public void onValidateInAppFailure(String s) {
                Log.d("AppsflyerIAPValidation", "onValidateInAppFailure called: " + s);
                processLastValidationResult(false);
            }
        });
    }

    public void verifyPurchase(Purchase purchase, PurchaseVerificationResult callback) {
        if (purchase == null) {
            Gdx.app.error("AdjustPurchaseVerification", "Null Purchase");
            // Answers at once without queuing, so the queue keeps matching the validations
            // actually started.
            callback.onResult(false);
            return;
        }

        // Queued before validation starts, so the callback is already waiting whenever the
        // listener reports this request's result.
        callbacksList.add(callback);

        // Price and currency come from the game's own catalog entry for the SKU, not from the
        // Purchase. For example, a priceAsDouble of 4.99 is sent as revenue "4.99".
        PurchaseInfo purchaseInfo = App.inst().getPurchaseController().getPurchaseInfo(PurchaseKey.fromSku(purchase.getSku()));
        String revenueStr = Double.toString(purchaseInfo.priceAsDouble);
        String currencyCode = purchaseInfo.currencyCode;
        Map<String, String> additionalParamsMap = new HashMap<>();
        additionalParamsMap.put("af_revenue", revenueStr);
        additionalParamsMap.put("af_content_id", purchase.getSku());
        additionalParamsMap.put("af_currency", currencyCode);
        additionalParamsMap.put("af_order_id", purchase.getOrderId());
        // Validate and Log In-App Purchase event
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(appContext,
                Security.BASE_64_ENCODED_PUBLIC_KEY,
                purchase.getSignature(),
                purchase.getOriginalJson(),
                revenueStr,
                currencyCode,
                additionalParamsMap);
    }

    /**
     * Results come in the order the validations were asked, so a result is paired with the oldest
     * queued callback, which is then removed. A result that arrives with nothing queued is only
     * logged.
     */
    private void processLastValidationResult(boolean success) {
        if (callbacksList.size > 0) {
            PurchaseVerificationResult callback = callbacksList.removeIndex(0);
            callback.onResult(success);
        } else {
            Gdx.app.error("AppsflyerIAPValidation", "Empty callback list!");
        }
    }

    public interface PurchaseVerificationResult {
        void onResult(boolean verified);
    }
}
