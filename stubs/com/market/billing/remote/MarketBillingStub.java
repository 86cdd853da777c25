// Stand-in for the store's in-app billing service (the AIDL Stub side): a store that answers
// UNPAID. There is no store on this machine: asInterface(binder) returns the stand-in service
// whatever binder it is given (under Robolectric a bound service connects with a null binder), so
// the app's own request path runs against it. No network, no checkout screen.
//
// sendBillingRequest(request) answers with a bundle holding RESPONSE_CODE (0 = RESULT_OK) and, for
// every request but CHECK_BILLING_SUPPORTED, a REQUEST_ID. What the store would later broadcast to
// the app it puts in `broadcasts` (the app's BillingService.onStart takes such intents):
//   REQUEST_PURCHASE, unpaid (default): RESPONSE_CODE with response_code 1 (RESULT_USER_CANCELED); no purchase.
//   REQUEST_PURCHASE, `paid` set by a test: RESPONSE_CODE with 0 (RESULT_OK), then PURCHASE_STATE_CHANGED
//     with inapp_signed_data = {"nonce":0,"orders":[{"notificationId","orderId","packageName","productId",
//     "purchaseTime","purchaseState":0}]} and inapp_signature = "" (the stand-in cannot sign: the app's
//     verifier judges it).
//   any other request: RESPONSE_CODE with 0.
//
// TEST-ONLY members (the app never calls them):
//   MarketBillingStub.paid        false by default; a test sets it true to make purchases go through
//   MarketBillingStub.requests    every request bundle the app sent, in order
//   MarketBillingStub.broadcasts  the intents the store would broadcast, in order; a test hands them
//                                 to the app's BillingService.onStart(intent, startId)
package com.market.billing.remote;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MarketBillingStub {

    /** Test-only: when true the stand-in store completes purchase requests as paid. */
    public static volatile boolean paid = false;

    /** Test-only: the request bundles the app sent. */
    public static final List<Bundle> requests = new ArrayList<Bundle>();

    /** Test-only: the intents the store would broadcast to the app. */
    public static final List<Intent> broadcasts = new ArrayList<Intent>();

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

    private static synchronized Bundle answer(Bundle request) {
        requests.add(new Bundle(request));
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) return response;

        long requestId = nextRequestId++;
        response.putLong("REQUEST_ID", requestId);
        boolean purchase = "REQUEST_PURCHASE".equals(method);
        Intent code = new Intent("com.android.vending.billing.RESPONSE_CODE");
        code.putExtra("request_id", requestId);
        code.putExtra("response_code", purchase && !paid ? 1 : 0);
        broadcasts.add(code);
        if (purchase && paid) {
            Intent state = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            state.putExtra("inapp_signed_data", signedData(request, requestId));
            state.putExtra("inapp_signature", "");
            broadcasts.add(state);
        }
        return response;
    }

    private static String signedData(Bundle request, long requestId) {
        try {
            JSONObject order = new JSONObject();
            order.put("notificationId", "stand-in-notification-" + requestId);
            order.put("orderId", "stand-in-order-" + requestId);
            order.put("packageName", request.getString("PACKAGE_NAME"));
            order.put("productId", request.getString("ITEM_ID"));
            order.put("purchaseTime", System.currentTimeMillis());
            order.put("purchaseState", 0);
            JSONObject data = new JSONObject();
            data.put("nonce", 0L);
            data.put("orders", new JSONArray().put(order));
            return data.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
