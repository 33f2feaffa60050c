/*
 * A caller builds the helper with the app's base64 public key, calls startSetup and waits for its
 * listener, since queries, purchases and consumes all go through the service stub that setup's
 * connection stores. A purchase runs in two halves: launchPurchaseFlow records the request code
 * and listener, and handleActivityResult, fed from the activity's result callback, clears that
 * listener and reports the signed purchase. Inventory queries page through owned purchases,
 * keeping those whose signatures verify, then can fetch product details. Queries and consumes make
 * their service calls on the calling thread and post only the listener call to the main looper,
 * and dispose unbinds and drops the connection and any pending purchase listener.
 */
package com.calnolin.BillingHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3). Setup binds to the service; queries,
 * purchases and consumes report to their listeners on the main thread. Every purchase is checked
 * against the app's public key, and one whose signature does not verify is a failure and never
 * owned.
 */
public class IabHelper {
	static final String TAG = "IabHelper";
	/**
	 * Every service call here passes version 3 with the in-app item type, so only one-time
	 * products are queried, bought or consumed.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	// Response codes of the billing service.
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// Codes of this helper's own failures.
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Set only when the connected service reports v3 in-app billing supported; dispose clears it.
	 */
	public boolean mSetupDone = false;
	boolean mDebugLog = false;

	final Context mContext;
	final String mSignatureBase64;
	/**
	 * Bound to the main looper whatever thread builds the helper, so the posted inventory and
	 * consume reports run on the UI thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected runs, and again after a disconnection or dispose;
	 * launchPurchaseFlow, the queries and consumeAsync call it directly.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	/**
	 * With mPurchaseListener, these describe the one purchase flow in progress; a second launch
	 * overwrites both, and a non-null listener is what tells handleActivityResult a flow is open.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so binding and unbinding happen on a context that does
		// not end with any one activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Turns a code into text for IabResult messages; 2 has no constant here but is still named,
	 * and any unlisted code, e.g. 42, gives "Unknown Response 42".
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
		case BILLING_RESPONSE_RESULT_OK: return "OK";
		case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
		case 2: return "Service Unavailable";
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item Unavailable";
		case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
		case BILLING_RESPONSE_RESULT_ERROR: return "Error";
		case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
		case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item Not Owned";
		case IABHELPER_REMOTE_EXCEPTION: return "Remote Exception";
		case IABHELPER_BAD_RESPONSE: return "Bad Response";
		case IABHELPER_VERIFICATION_FAILED: return "Signature Verification Failed";
		case IABHELPER_SEND_INTENT_FAILED: return "Send Intent Failed";
		case IABHELPER_USER_CANCELLED: return "User Cancelled";
		case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown Purchase Response";
		case IABHELPER_MISSING_TOKEN: return "Missing Token";
		case IABHELPER_UNKNOWN_ERROR: return "Unknown Error";
		default: return "Unknown Response " + code;
		}
	}

	/**
	 * Binds to the Play Store's billing service. Without one on the device the listener hears at
	 * once that billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Setting the package limits the bind to the Play Store's service rather than any app that
		// declares the same action.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// An empty match list means nothing installed answers the intent; the listener is then
		// called at once on the caller's thread, while the connected path reports from the
		// connection callback.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		// The connection callback finishes setup: it wraps the binder, asks whether v3 in-app
		// billing is supported, and only a 0 response sets mSetupDone.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mSetupDone = true;
						result = new IabResult(response, "Setup successful.");
					} else {
						result = new IabResult(response, "Billing v3 is not supported.");
					}
				} catch (RemoteException e) {
					// A remote failure leaves mSetupDone false even though mService is already
					// set.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up billing.");
				}
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the stub is cleared; if the system reconnects, onServiceConnected runs
				// again, repeats the support check and calls the setup listener a second time.
				mService = null;
			}
		};
		// bindService returns at once; the outcome arrives later through onServiceConnected.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		mSetupDone = false;
		// The null check lets dispose run when setup never bound, e.g. after the
		// unavailable-device return, and nulling mServiceConn afterwards keeps a second dispose
		// from unbinding again.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			// A nonzero RESPONSE_CODE, e.g. 7 for an item already owned, goes to the listener at
			// once and no flow starts.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored once the buy intent is in hand and before it is sent, so handleActivityResult
			// can match the result; both exception paths clear the listener again.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The purchase screen's result comes back through the activity's onActivityResult with
			// this request code.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase."), null);
		}
	}

	/**
	 * Finishes the purchase flow started with this request code. Returns false for any other
	 * result, which the caller then handles itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so one flow reports at most once and a listener that starts a
		// new purchase keeps its new registration.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in the purchase result."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as 0, so a RESULT_OK result without it is judged by
		// the purchase data alone.
		int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Four outcomes: success with data; RESULT_OK with a service error code, which is passed
		// through; a user cancel, mapped to -1005; and any other result code, mapped to -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "No purchase data or signature returned."), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsing comes before verification so that a failed check can still hand the
				// listener the parsed purchase.
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// Unlike the other failures, this one passes the purchase to the listener, so callers
			// have to check isSuccess rather than test the purchase for null.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku() + "."), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Owned purchases only, with no product details.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Both queries fill this in place; on failure it may hold partial results, but the
		// listener then receives null instead.
		final Inventory inventory = new Inventory();
		IabResult result;
		try {
			int response = queryPurchases(inventory);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Error refreshing inventory (querying owned items).");
			} else if (querySkuDetails && (response = querySkuDetails(inventory, moreSkus)) != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		final IabResult finalResult = result;
		// Only the report is posted; the service calls above have already run on the calling
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
			}
		});
	}

	int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		// Each page's INAPP_CONTINUATION_TOKEN is sent with the next request, and a null or empty
		// token ends the loop; a non-OK code on any page returns at once, leaving earlier pages in
		// the inventory.
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
				return response;
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are read as parallel, signature i belonging to data entry i; an entry
			// that fails verification is logged and dropped, so it never shows as owned.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				} else {
					Log.w(TAG, "Owned purchase with a signature that does not verify: skipped.");
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() != 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		// The request covers each owned sku plus the extras, each once; e.g. owned [a] with extras
		// [a, b] asks for [a, b].
		ArrayList<String> skuList = new ArrayList<String>();
		for (Purchase purchase : inventory.getAllPurchases())
			skuList.add(purchase.getSku());
		if (moreSkus != null) {
			for (String sku : moreSkus)
				if (!skuList.contains(sku))
					skuList.add(sku);
		}
		// With nothing to ask about, no service call is made and the result is success with no
		// details.
		if (skuList.isEmpty())
			return BILLING_RESPONSE_RESULT_OK;
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST"))
			inventory.addSkuDetails(new SkuDetails(json));
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		// Purchase falls back to the empty string when no token key is present, so the length test
		// is what catches a missing token.
		String token = purchase.getToken();
		if (token == null || token.length() == 0) {
			result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase of " + purchase.getSku() + " has no token.");
		} else {
			try {
				// The service's code is passed through: 0 means consumed, anything else, e.g. 8
				// for an item not owned, is an error.
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
				result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Consumed " + purchase.getSku() + "." : "Error consuming " + purchase.getSku() + ".");
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
			}
		}
		final IabResult finalResult = result;
		// As with inventory queries, the listener hears back on the main thread, including for a
		// missing token.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}

	/**
	 * True only when the signature is the app key's RSA signature of the data.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			// The key is decoded and rebuilt as an X.509 public key on each call; a malformed key
			// or signature encoding raises an exception that ends in false.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform's default charset, and the check passes only if those
			// bytes are exactly what was signed.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
