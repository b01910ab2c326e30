package com.badlogic.gdx.pay.android.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.yarr.defence.purchases.PurchaseController;
import lv.yarr.defence.purchases.PurchaseKey;

import tower.defense.game.android.AndroidHarness;

/** Google Play purchases reach the game only past the checks. */
@RunWith(RobolectricTestRunner.class)
public class VerifiedPurchaseManagerGoogleBillingTest {

    /**
     * The store pays, but the purchase's signature is not the app key's (this build holds no key),
     * so it is neither validated online nor granted, and the game's transaction ends as failed.
     */
    @Test
    public void aPaidPurchaseFailingTheSignatureCheckIsNotGrantedAndTheBuyEnds() {
        AndroidHarness h = new AndroidHarness().launch();
        h.idle();
        PurchaseController controller = h.app.getPurchaseController();
        assertTrue(controller.isReady());
        h.purchaseManager.setPaying(true);
        List<Boolean> results = new ArrayList<>();

        controller.handlePurchase(PurchaseKey.NO_ADS, results::add);
        h.idle();

        assertEquals(Arrays.asList(PurchaseKey.NO_ADS.getSku()), h.purchaseManager.getPurchaseRequests());
        assertEquals(PurchaseKey.NO_ADS.getSku(), AndroidHarness.facebookEvent("purchase_failed_notValid").getString("sku"));
        assertTrue(AppsFlyerLib.getInstance().getValidationRequests().isEmpty());
        assertNull(AndroidHarness.facebookEvent("purchase_complete"));
        assertEquals(Arrays.asList(false), results);
        assertFalse(h.app.getPauseManager().isPauseActive());
    }
}
