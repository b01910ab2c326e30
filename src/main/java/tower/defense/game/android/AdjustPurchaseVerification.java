/*
 * Checks Google Play purchases through the AdjustPurchase library and reports the outcome both to
 * the caller and as Adjust events. init builds a BillingClient with this object as its purchase
 * listener and configures AdjustPurchase, which verifyPurchase then uses. verifyPurchase sends a
 * purchase's SKU, token and developer payload for checking, then hands the returned verification
 * info to checkAndRecordEvent, whose boolean reaches the caller's PurchaseVerificationResult. A
 * null purchase is rejected at once without calling the library.
 */
package tower.defense.game.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.badlogic.gdx.Gdx;

import java.util.List;

public class AdjustPurchaseVerification implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;

    /**
     * Callback for verifyPurchase; it receives true only when the verification state is Passed.
     */
    public interface PurchaseVerificationResult {
        void onResult(boolean verified);
    }

    /**
     * Tracks exactly one Adjust event chosen by the verification state, then returns true only for
     * Passed; Failed, Unknown and any other state return false. For example, Unknown tracks the
     * unknown-state event, logs the state with its status code as an error and returns false.
     */
    public boolean checkAndRecordEvent(ADJPVerificationInfo verificationInfo) {
        if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            Adjust.trackEvent(new AdjustEvent("{RevenueEventPassedToken}"));
        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            Adjust.trackEvent(new AdjustEvent("{RevenueEventFailedToken}"));
        } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
            Adjust.trackEvent(new AdjustEvent("{RevenueEventUnknownToken}"));
        } else {
            Adjust.trackEvent(new AdjustEvent("{RevenueEventNotVerifiedToken}"));
        }
        if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            Gdx.app.error("AdjustPurchaseVerification", "Adjust verification failed");
            return false;
        } else if (verificationInfo.getVerificationState() != ADJPVerificationState.ADJPVerificationStatePassed) {
            Gdx.app.error("AdjustPurchaseVerification", "Adjust verification not passed, state: " + verificationInfo.getVerificationState() + " " + verificationInfo.getStatusCode());
            return false;
        } else {
            Gdx.app.log("AdjustPurchaseVerification", "Adjust verification passed with state: " + verificationInfo.getVerificationState() + " " + verificationInfo.getStatusCode());
        }
        return true;
    }

    public void init(Activity context) {
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        // AdjustPurchase is initialised here with this configuration, so init has to run before
        // verifyPurchase is used.
        final ADJPConfig adjustConfiguration = new ADJPConfig("YOUR_ADJUST_APP_TOKEN", "production");
        adjustConfiguration.setLogLevel( ADJPLogLevel.VERBOSE );
        AdjustPurchase.init(adjustConfiguration);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        Gdx.app.error("AdjustPurchaseVerification", "Got some purchases!");
    }

    public void verifyPurchase(Purchase purchase, PurchaseVerificationResult result) {
        if (purchase == null) {
            Gdx.app.error("AdjustPurchaseVerification", "Null Purchase");
            result.onResult(false);
            return;
        }

        // The caller gets its answer from inside the library's callback, not from this method's
        // return, while the null case above answers directly.
        AdjustPurchase.verifyPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), (ADJPVerificationInfo verificationInfo) -> {
            result.onResult(checkAndRecordEvent(verificationInfo));
        });
    }
}
