/*
 * These tests build a launched AndroidHarness and cache a no-ads price, then call verifyPurchase
 * on the AppsFlyer validation and on AdjustPurchaseVerification. Each SDK's answer is set before
 * the call, and h.idle() then delivers the answer. The tests compare the booleans collected from
 * the callbacks, and the requests and events the SDK classes recorded, with what the purchase and
 * the cached price hold. A null purchase is answered false at once, and nothing is recorded for
 * it.
 */
package tower.defense.game.android;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.yarr.defence.purchases.PurchaseControllerCache;
import lv.yarr.defence.purchases.PurchaseInfo;
import lv.yarr.defence.purchases.PurchaseKey;

/** Purchase verification by AppsFlyer (as the launcher builds it) and by Adjust. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVerificationTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own harness, with the SDK
     * classes reset by its constructor.
     */
    private AndroidHarness h;
    /**
     * Callback answers in the order they arrive; it starts empty in each test because the instance
     * is new.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        // launch() runs onCreate, onStart and onResume on the analytics service, so the SDKs are
        // started before any verification.
        h = new AndroidHarness().launch();
        // The price the store told the game, as PurchaseController keeps it.
        PurchaseControllerCache.savePurchaseInfo(PurchaseKey.NO_ADS, new PurchaseInfo("$4.99", 4.99, "USD"));
    }

    @Test
    public void appsFlyerValidatesThePurchaseWithItsPriceAndAnswersTheCaller() throws Exception {
        Purchase purchase = purchase("GPA.1");
        // The answer is set before the request is made; the next test shows that each request
        // keeps the answer that was set when it was asked.
        AppsFlyerLib.getInstance().setValidationAnswer(true);
        h.purchaseValidation.verifyPurchase(purchase, results::add);
        // The answer comes back through the main looper, so nothing reaches results until this
        // idle runs.
        h.idle();
        AppsFlyerLib.getInstance().setValidationAnswer(false);
        h.purchaseValidation.verifyPurchase(purchase("GPA.2"), results::add);
        h.idle();
        // No idle follows, so the false for a null purchase is given at once; assertion 231 shows
        // it sends no request either.
        h.purchaseValidation.verifyPurchase(null, results::add);

        assertEquals(Arrays.asList(true, false, false), results);
        AppsFlyerLib.ValidationRequest request = AppsFlyerLib.getInstance().getValidationRequests().get(0);
        assertEquals(purchase.getOriginalJson(), request.purchaseData);
        assertEquals(purchase.getSignature(), request.signature);
        // The purchase JSON carries no price, so "4.99" and "USD" can only come from the
        // PurchaseInfo cached in setUp.
        assertEquals("4.99", request.price);
        assertEquals("USD", request.currency);
        assertEquals("4.99", request.additionalParameters.get("af_revenue"));
        assertEquals("USD", request.additionalParameters.get("af_currency"));
        // The order id is read from the purchase's own JSON, so it matches the argument given to
        // purchase().
        assertEquals("GPA.1", request.additionalParameters.get("af_order_id"));
        assertEquals(PurchaseKey.NO_ADS.getSku(), request.additionalParameters.get("af_content_id"));
        // Two requests for three calls: only the non-null purchases were sent.
        assertEquals(2, AppsFlyerLib.getInstance().getValidationRequests().size());
    }

    /** AppsFlyer answers validations in the order they were asked. */
    @Test
    public void eachAppsFlyerAnswerGoesToThePurchaseItAnswers() throws Exception {
        List<Boolean> first = new ArrayList<>();
        List<Boolean> second = new ArrayList<>();
        AppsFlyerLib.getInstance().setValidationAnswer(true);
        h.purchaseValidation.verifyPurchase(purchase("GPA.1"), first::add);
        AppsFlyerLib.getInstance().setValidationAnswer(false);
        h.purchaseValidation.verifyPurchase(purchase("GPA.2"), second::add);
        // One idle after both calls still gives true to the first callback and false to the
        // second.
        h.idle();

        assertEquals(Arrays.asList(true), first);
        assertEquals(Arrays.asList(false), second);
    }

    @Test
    public void adjustPassesOnlyAVerifiedPurchaseAndTracksOneEventPerAnswer() throws Exception {
        // Built and initialised directly with the activity, rather than taken from the harness.
        AdjustPurchaseVerification verification = new AdjustPurchaseVerification();
        verification.init(h.activity);
        Purchase purchase = purchase("GPA.1");
        AdjustPurchase.setAnswer(ADJPVerificationState.ADJPVerificationStatePassed, 200);
        verification.verifyPurchase(purchase, results::add);
        h.idle();
        AdjustPurchase.setAnswer(ADJPVerificationState.ADJPVerificationStateFailed, 406);
        verification.verifyPurchase(purchase("GPA.2"), results::add);
        h.idle();
        // As with AppsFlyer, null is answered false at once, with no request and no tracked event.
        verification.verifyPurchase(null, results::add);

        assertEquals(Arrays.asList(true, false, false), results);
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            tokens.add(event.getEventToken());
        }
        // One tracked event per answered request, in answer order: the passed token, then the
        // failed one. The null call adds no event.
        assertEquals(Arrays.asList("{RevenueEventPassedToken}", "{RevenueEventFailedToken}"), tokens);
        AdjustPurchase.Request request = AdjustPurchase.getRequests().get(0);
        assertEquals(PurchaseKey.NO_ADS.getSku(), request.itemSku);
        // itemToken is the purchaseToken field, which for "GPA.1" is "token-GPA.1".
        assertEquals(purchase.getPurchaseToken(), request.itemToken);
        assertEquals(2, AdjustPurchase.getRequests().size());
    }

    /** A no-ads purchase as Google Play reports it. */
    static Purchase purchase(String orderId) throws Exception {
        // Token and signature are built from the order id, so "GPA.2" gives "token-GPA.2" and
        // "signature-of-GPA.2". Two purchases never share either value.
        JSONObject json = new JSONObject()
                .put("orderId", orderId)
                .put("packageName", "tower.defense.game")
                .put("productId", PurchaseKey.NO_ADS.getSku())
                .put("purchaseTime", 1700000000000L)
                .put("purchaseState", 0)
                .put("purchaseToken", "token-" + orderId);
        return new Purchase(json.toString(), "signature-of-" + orderId);
    }
}
