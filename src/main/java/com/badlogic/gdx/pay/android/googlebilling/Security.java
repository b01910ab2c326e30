package com.badlogic.gdx.pay.android.googlebilling;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import lv.yarr.defence.AppIntegrationKeys;

/**
 * Checks Google Play purchase signatures. Google Play signs a purchase's data (its JSON text) with
 * the app's private key (SHA1withRSA); the matching public key, in base64 as the Play Console shows
 * it, checks the signature.
 */
public final class Security {

    /**
     * The app's licence key from the Play Console (base64, X.509 encoded RSA public key), kept
     * with the app's other keys. None was made here: until the real key is put there, every
     * purchase fails the check.
     */
    public static final String BASE_64_ENCODED_PUBLIC_KEY = AppIntegrationKeys.GOOGLE_IN_APP_PUBLIC_KEY;

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private Security() {
    }

    /**
     * Whether signature (base64) is the signature of signedData under the base64 public key. Any
     * missing, malformed or non-matching piece fails the check; nothing throws.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (isEmpty(base64PublicKey) || isEmpty(signedData) || isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = generatePublicKey(base64PublicKey);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Decodes a base64, X.509 encoded RSA public key. */
    public static PublicKey generatePublicKey(String base64PublicKey) throws GeneralSecurityException {
        byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
