/*
 * Checks purchase data against its signature. The base64 public key is decoded into an RSA key,
 * the UTF-8 bytes of the signed data are run through SHA1withRSA, and the decoded signature is
 * compared. The method returns true only when that verification succeeds.
 */
package purchases;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import logging.DebugLog;

/**
 * Checks a purchase's signature against the app's public key (base64 X.509, RSA with SHA-1), as
 * the store signs its purchase data. Anything that does not verify is refused.
 */
public final class PurchaseVerifier {
    private PurchaseVerifier() {
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty key, data or signature is refused before any decoding or cryptography.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            DebugLog.warning(e, "purchase not verified");
            return false;
        }
    }
}
