// Stand-in for the store's in-app billing service (the AIDL Stub side): a store that answers
// UNPAID. There is no store on this machine: asInterface(binder) returns the stand-in service
// whatever binder it is given (under Robolectric a bound service connects with a null binder), so
// the app's own request path runs against it. No network, no checkout screen.
//
// sendBillingRequest(request) answers with a bundle holding RESPONSE_CODE (0 = RESULT_OK) and, for
// every request but CHECK_BILLING_SUPPORTED, a REQUEST_ID. Like a store (Market billing v1) it then
// broadcasts to the app, asynchronously (posted on the main looper), to the app's package:
//   REQUEST_PURCHASE, unpaid (default): RESPONSE_CODE with response_code 1 (RESULT_USER_CANCELED); no purchase.
//   REQUEST_PURCHASE, `paid` set by a test: RESPONSE_CODE with 0, then IN_APP_NOTIFY with a notification_id.
//   GET_PURCHASE_INFORMATION (NONCE, NOTIFY_IDS): RESPONSE_CODE with 0, then PURCHASE_STATE_CHANGED with
//     inapp_signed_data = {"nonce":<the request's NONCE>,"orders":[{"notificationId","orderId","packageName",
//     "productId","purchaseTime","purchaseState"}]} and inapp_signature = base64 SHA1withRSA of it under
//     `signingKey`, or "" when no key is set (the app's verifier judges it).
//   any other request: RESPONSE_CODE with 0.
//
// TEST-ONLY members (the app never calls them):
//   MarketBillingStub.paid        false by default; a test sets it true to make purchases go through
//   MarketBillingStub.signingKey  null by default; the private key of a test's key pair, to sign reports
//   MarketBillingStub.requests    every request bundle the app sent, in order
//   MarketBillingStub.notifyForTest(productId, purchaseState)  the store reports a change of an order
//                                 (0 purchased, 1 cancelled, 2 refunded) with IN_APP_NOTIFY
package com.market.billing.remote;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MarketBillingStub {

    /** Test-only: when true the stand-in store completes purchase requests as paid. */
    public static volatile boolean paid = false;

    /** Test-only: the key the stand-in store signs its purchase reports with. */
    public static volatile PrivateKey signingKey = null;

    /** Test-only: the request bundles the app sent. */
    public static final List<Bundle> requests = new ArrayList<Bundle>();

    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

    private static long nextRequestId = 1;

    private static final MarketBillingInterface SERVICE = new MarketBillingInterface() {
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    private MarketBillingStub() {
    }

    public static MarketBillingInterface asInterface(android.os.IBinder binder) {
        return SERVICE;
    }

    /** Test-only: the store reports that an order of productId is now in purchaseState. */
    public static synchronized void notifyForTest(String productId, int purchaseState) {
        notifyOrder(ActivityThread.currentApplication().getPackageName(), productId, purchaseState);
    }

    private static synchronized Bundle answer(Bundle request) {
        requests.add(new Bundle(request));
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) return response;

        long requestId = nextRequestId++;
        response.putLong("REQUEST_ID", requestId);
        // A purchase answer here carries no PURCHASE_INTENT, unlike the store's, so the app gets
        // no checkout screen to start.
        boolean purchase = "REQUEST_PURCHASE".equals(method);
        Intent code = new Intent("com.android.vending.billing.RESPONSE_CODE");
        code.putExtra("request_id", requestId);
        code.putExtra("response_code", purchase && !paid ? 1 : 0);
        broadcast(code);
        if (purchase && paid) {
            notifyOrder(request.getString("PACKAGE_NAME"), request.getString("ITEM_ID"), 0);
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            String signedData = report(request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
            Intent state = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            state.putExtra("inapp_signed_data", signedData);
            state.putExtra("inapp_signature", sign(signedData));
            broadcast(state);
        }
        return response;
    }

    private static void notifyOrder(String packageName, String productId, int purchaseState) {
        String notificationId = "stand-in-notification-" + nextRequestId++;
        try {
            JSONObject order = new JSONObject();
            order.put("notificationId", notificationId);
            order.put("orderId", "stand-in-order-" + notificationId);
            order.put("packageName", packageName);
            order.put("productId", productId);
            order.put("purchaseTime", System.currentTimeMillis());
            order.put("purchaseState", purchaseState);
            orders.put(notificationId, order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
        notify.putExtra("notification_id", notificationId);
        broadcast(notify);
    }

    private static String report(long nonce, String[] notifyIds) {
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; notifyIds != null && i < notifyIds.length; i++) {
                if (orders.containsKey(notifyIds[i])) list.put(orders.get(notifyIds[i]));
            }
            JSONObject data = new JSONObject();
            data.put("nonce", nonce);
            data.put("orders", list);
            return data.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String signedData) {
        if (signingKey == null) return "";
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey);
            signer.update(signedData.getBytes("UTF-8"));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the intent to the app's package later, from the main looper, as the store would. */
    private static void broadcast(final Intent intent) {
        intent.setPackage(ActivityThread.currentApplication().getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ActivityThread.currentApplication().sendBroadcast(intent);
            }
        });
    }
}
