// Stand-in for the Play Store's billing service, for a test to register as the service behind
// "com.android.vending.billing.InAppBillingService.BIND". It answers product details from the
// catalog a test gives, owns nothing, and a buy ends cancelled unless the test answers it.
// Each call is written to the log under "PlayBillingStandIn".
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends Service {
    static final String TAG = "PlayBillingStandIn";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final Map<String, String> catalog = new LinkedHashMap<String, String>();
    private static int responseCode = 0;
    private static Intent buyResult = cancelled();

    /** Adds a product to the catalog, as the developer console would hold it. */
    public static void addProduct(String sku, String price, long priceMicros, String currency, String title,
            String description) {
        try {
            catalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                    .put("title", title).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes every later call answer this response code, as a failing store would. */
    public static void setResponseCode(int code) {
        responseCode = code;
    }

    /** Answers the next buy screen with this result, as the user and the store would. */
    public static void answerBuy(int response, String purchaseData, String signature) {
        buyResult = new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static Intent cancelled() {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    /** What the buy screen hands back to the activity that started it. */
    public static Intent takeBuyResult() {
        Intent result = buyResult;
        buyResult = cancelled();
        return result;
    }

    /** The result code the buy screen ends with: OK when a test answered it, else cancelled. */
    public static int buyResultCode(Intent result) {
        return result.getIntExtra("RESPONSE_CODE", 1) == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
            return apiVersion >= 3 && "inapp".equals(type) ? responseCode : 3;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            Log.i(TAG, "getSkuDetails " + skus);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", responseCode);
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus) {
                if (catalog.containsKey(sku)) {
                    details.add(catalog.get(sku));
                }
            }
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Log.i(TAG, "getBuyIntent " + sku + " " + type);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", catalog.containsKey(sku) ? responseCode : 4);
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                    .putExtra("sku", sku);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreBillingService.this, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Log.i(TAG, "getPurchases " + type);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", responseCode);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            Log.i(TAG, "consumePurchase " + purchaseToken);
            return responseCode == 0 ? 8 : responseCode;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
