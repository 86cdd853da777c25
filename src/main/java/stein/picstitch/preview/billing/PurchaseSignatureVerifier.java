package stein.picstitch.preview.billing;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the store's signed purchase reports. A report is accepted only when its signature
 * verifies (SHA1withRSA) under the store's public key for this app and it carries a nonce that
 * this app sent and has not yet seen answered; anything else is rejected as a whole (null).
 *
 * This build carries no store key (storePublicKey is null), so every report is rejected until the
 * key of the key pair that signs the reports is set; the app itself never sets it.
 */
final class PurchaseSignatureVerifier {

	/** The store's public key for this app: base64 of its X.509 encoding. */
	static String storePublicKey = null;

	private static final SecureRandom random = new SecureRandom();
	/**
	 * Nonces sent and not yet answered. Every access holds the class lock, as generateNonce does.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	/**
	 * A new nonce for a request whose answer must carry it.
	 */
	static synchronized long generateNonce() {
		long nonce = random.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * The orders of a verified report, or null when the report is rejected.
	 */
	static ArrayList<PurchaseData> verify(String signedData, String signature) {
		// The signature is checked first, so unsigned text never reaches the JSON parser or the
		// nonce set.
		if (signedData == null || !isSignatureValid(signedData, signature)) {
			Log.w("wiki_Billing", "purchase report rejected: signature does not verify");
			return null;
		}
		try {
			JSONObject report = new JSONObject(signedData);
			synchronized (PurchaseSignatureVerifier.class) {
				// remove both checks and consumes the nonce, so a replay of the same report is
				// rejected. The nonce is consumed before the orders are parsed; a report that then
				// fails to parse still uses it up.
				if (!knownNonces.remove(report.getLong("nonce"))) {
					Log.w("wiki_Billing", "purchase report rejected: unknown nonce");
					return null;
				}
			}
			ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
			JSONArray orders = report.optJSONArray("orders");
			// A report without an orders array gives an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// purchaseState, productId and purchaseTime are required; one missing from any
				// order rejects the whole report.
				purchases.add(new PurchaseData(order.optString("notificationId", null),
						PurchaseState.fromCode(order.getInt("purchaseState")),
						order.getString("productId"),
						order.optString("developerPayload", null),
						order.getLong("purchaseTime"),
						order.optString("orderId", null)));
			}
			return purchases;
		} catch (JSONException e) {
			Log.w("wiki_Billing", "purchase report rejected: " + e);
			return null;
		}
	}

	private static boolean isSignatureValid(String signedData, String signature) {
		if (storePublicKey == null || signature == null || signature.length() == 0) {
			return false;
		}
		try {
			// The key is decoded and rebuilt on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(storePublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON text, so it is checked before
			// any parsing or re-encoding.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w("wiki_Billing", "signature check failed: " + e);
			return false;
		}
	}
}
