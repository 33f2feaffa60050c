// Stand-in for Amazon in-app purchasing (sandbox). Answers go to the registered observer, posted
// to the main looper: a user id made once, item data from the catalog a test gives, and
// purchases that fail unless a test approves the SKU. Each request is written to the log under
// "AmazonIapStandIn".
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager {
    static final String TAG = "AmazonIapStandIn";
    private static BasePurchasingObserver observer;
    private static String userId;
    private static int requests = 0;
    private static final Map<String, Item> catalog = new HashMap<String, Item>();
    private static final Set<String> approved = new HashSet<String>();
    private static final Set<String> entitled = new HashSet<String>();

    /** Adds an item to the store's catalog, as the developer console would hold it. */
    public static void addCatalogItem(Item item) {
        catalog.put(item.getSku(), item);
    }

    /** Approves the next purchase of this SKU, as the user would in the purchase screen. */
    public static void approvePurchase(String sku) {
        approved.add(sku);
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        deliver(new Runnable() {
            public void run() {
                // Sandbox mode is always reported as true here, even though the live store reports
                // false.
                observer.onSdkAvailable(true);
            }
        });
    }

    private static String nextRequestId() {
        return "request-" + (++requests);
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = nextRequestId();
        if (userId == null) {
            userId = "amzn1.account." + UUID.randomUUID();
        }
        Log.i(TAG, "user id request " + requestId);
        deliver(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(userId));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = nextRequestId();
        Log.i(TAG, "item data request " + requestId + " " + skus);
        final Map<String, Item> items = new HashMap<String, Item>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (catalog.containsKey(sku)) {
                items.put(sku, catalog.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        final ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        deliver(new Runnable() {
            public void run() {
                observer.onItemDataResponse(new ItemDataResponse(requestId, status, items, unavailable));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = nextRequestId();
        Log.i(TAG, "purchase request " + requestId + " " + sku);
        PurchaseResponse.PurchaseRequestStatus status;
        Receipt receipt = null;
        if (!catalog.containsKey(sku)) {
            status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        } else if (entitled.contains(sku)) {
            status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
        } else if (approved.remove(sku)) {
            entitled.add(sku);
            receipt = new Receipt(sku, "token-" + UUID.randomUUID());
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
        } else {
            status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, userId, status, receipt);
        deliver(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
        return requestId;
    }
}
