/*
 * Exercises Security.verifyPurchase with freshly generated RSA keys. Public keys are the Base64 of
 * their X.509 encoding, and signatures are SHA1withRSA over the UTF-8 bytes of the purchase JSON,
 * also Base64-encoded. One test expects only the matching key with unchanged data to verify. The
 * other expects missing or malformed inputs to return false instead of throwing.
 */
package com.badlogic.gdx.pay.android.googlebilling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

/** The signature check the verified store rests on, with test keys in the Play Console's form. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"idle_defence.no_ads\",\"purchaseState\":0}";

    private static KeyPair keys;
    private static String publicKey;
    private static String otherPublicKey;

    /**
     * Keys are made once for the whole class. otherPublicKey comes from a second pair, so it is a
     * well-formed key that does not match the private key in keys.
     */
    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        otherPublicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
    }

    static String sign(String data, PrivateKey key) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void onlyTheKeysOwnSignatureOfTheSameDataPasses() throws Exception {
        String signature = sign(DATA, keys.getPrivate());
        assertTrue(Security.verifyPurchase(publicKey, DATA, signature));
        // Changing one character of the order id must break the signature.
        assertFalse(Security.verifyPurchase(publicKey, DATA.replace("GPA.1", "GPA.2"), signature));
        // A valid key from another pair must also be refused.
        assertFalse(Security.verifyPurchase(otherPublicKey, DATA, signature));
    }

    @Test
    public void missingOrMalformedPiecesFailWithoutThrowing() throws Exception {
        String signature = sign(DATA, keys.getPrivate());
        // The build holds no licence key.
        assertFalse(Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, DATA, signature));
        // An empty signature and one that is not Base64 must each give false.
        assertFalse(Security.verifyPurchase(publicKey, DATA, ""));
        assertFalse(Security.verifyPurchase(publicKey, DATA, "%%% not base64 %%%"));
        // This key is valid Base64, so it fails when its decoded bytes are read as a key, not when
        // they are decoded.
        assertFalse(Security.verifyPurchase(Base64.getEncoder().encodeToString("no key".getBytes()), DATA, signature));
    }
}
