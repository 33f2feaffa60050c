/*
 * Wraps the Amazon in-app purchasing SDK so native code can load products, read their prices, and
 * make and restore purchases. SetupInappBilling must run first: it opens the "AmazonPreference"
 * store and registers an observer. The SDK then calls onSdkAvailable, which requests the user ID,
 * and onGetUserIdResponse marks the connection as ready and replays any product query that
 * QueryProductDetails had deferred. Item data fills static maps of items, prices and currency
 * codes that the getters read. Completed purchases are saved as JSON under their SKU, where the
 * value "nil" means not owned. Results return to native code through private wrappers that run
 * each native call on the UI thread.
 */
package com.bradaza.cywjavalib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonInAppBilling extends BasePurchasingObserver 
{
	
	public static native void nativeProductsLoadedCallBack();
	/**
	 * Each wrapper below casts the context held by CYWUtil to CYWActivity, so that context must be
	 * a CYWActivity. The wrapper posts the native call to the activity's UI thread instead of
	 * making it on the thread that reported the result.
	 */
	private static void ProductsLoadedCallBack()
	{

		CYWActivity cywactivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
		cywactivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				nativeProductsLoadedCallBack();
			}
		});
	}

	public static native void nativeProductsLoadFailedCallBack(String reason);
	private static void ProductsLoadFailedCallBack(final String reason)
	{

		CYWActivity cywactivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
		cywactivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				nativeProductsLoadFailedCallBack(reason);
			}
		});
	}

	public static native void nativeProductPurchasedCallBack(String appID);
	private static void ProductPurchasedCallBack(final String appID)
	{

		CYWActivity cywactivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
		cywactivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				nativeProductPurchasedCallBack(appID);
			}
		});
	}
	
	public static native void nativeProductPurchaseFailedCallBack(String reason);
	private static void ProductPurchaseFailedCallBack(final String reason)
	{

		CYWActivity cywactivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
		cywactivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				nativeProductPurchaseFailedCallBack(reason);
			}
		});
	}
	
	public static native void nativeProductPurchaseCancelledCallBack(String reason);
	private static void ProductPurchaseCancelledCallBack(final String reason)
	{

		CYWActivity cywactivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
		cywactivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				nativeProductPurchaseCancelledCallBack(reason);
			}
		});
	}
	
	/**
	 * Used both for new purchases and for stored receipts replayed by GetPurchasedItems.
	 */
	public static native void nativeProductReceiptAdapterCallBack(String appID, String purchaseToken, String purchaseResponse, String requestID, String userID);
	private static void ProductReceiptAdapterCallBack(final String appID, final String purchaseToken, final String purchaseResponse, final String requestID, final String userID)
	{

		CYWActivity cywactivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
		cywactivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				nativeProductReceiptAdapterCallBack(appID,purchaseToken, purchaseResponse, requestID, userID);
			}
		});
	}
	
	
	/**
	 * Opened once by SetupInappBilling; SaveProduct, ClearProduct and IsProductSaved all depend on
	 * that call having run.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor; 
	
	/**
	 * Becomes true only after a user ID response, and it gates both QueryProductDetails and
	 * MakePurchase.
	 */
	static boolean ConnectionEstablished = false;
	static String UserID = "";
	/**
	 * Null until the first successful item data response, which lets IsProductInventoryEmpty tell
	 * "not loaded" apart from "loaded".
	 */
	static Map<String, Item> productInventory = null;
	/**
	 * Set when a product query arrives before the connection is ready, so that onGetUserIdResponse
	 * can issue it later with _productListStore.
	 */
	static boolean CallQueryProductsMethod = false;
	static String[] _productListStore = {};
	
	/**
	 * Both maps are keyed by SKU. priceMap holds the price with the currency symbol, commas and
	 * whitespace removed, and currencyMap holds the currency code derived for that price.
	 */
	static Map<String, String> priceMap = new HashMap<String, String>();
	static Map<String, String> currencyMap = new HashMap<String, String>();
	
	public AmazonInAppBilling() 
	{
        super(CYWUtil.GetInstance().GetContext());
    }
	
	/**
     * Called when Amazon Appstore SDK is available.
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode)
    {
    	//amazon initiate get user request to get user id
    	PurchasingManager.initiateGetUserIdRequest();
    }
	
    /**
     * Called after a <code>getUserId</code> request has completed.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
    {
    	// The stored user ID is passed along with every receipt callback.
    	UserID = getUserIdResponse.getUserId();
    	ConnectionEstablished = true;
    	if (CallQueryProductsMethod)
    		QueryProductDetails(_productListStore);
    }
	
	
	@Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse)
	{
		boolean getPurchasedItems = false;
		switch (itemDataResponse.getItemDataRequestStatus()) {
        case SUCCESSFUL:
            // You can get all item data from the response
            final Map<String, Item> itemData = itemDataResponse.getItemData();
            
            productInventory = itemData;
            
            priceMap.clear();
            currencyMap.clear();
            
            // Maps every currency code available through the JVM's locales to its symbol, with INR
            // mapped to "Rs.". Locales that have no currency throw and are skipped by the empty
            // catch.
            Map<String,String> MYCURRENCIES = new HashMap<String, String>();
            
            for (Locale locale : Locale.getAvailableLocales() )
            {
                try
                {
                    Currency currency = Currency.getInstance( locale );

                	if (currency.getCurrencyCode().equalsIgnoreCase("INR"))
                	{
                		MYCURRENCIES.put(currency.getCurrencyCode(), "Rs.");
                	}
                	else
                	{
                		MYCURRENCIES.put(currency.getCurrencyCode(), currency.getSymbol());
                	}
                	
                }
                catch ( Exception exc )
                {
                }
            }
            
            // The currency is detected from the first requested SKU only. The first symbol, in map
            // iteration order, that prefixes its price wins, and that code and symbol are then
            // applied to every other product. Example: if "$" matches "$1,299.99", the stored
            // local price is "1299.99".
            String keyProduct = _productListStore[0];
            // If no symbol matches, the raw price string is kept and the code stays "USD".
            String currencyValue = "USD";
            String keySymbol = "";
            boolean goodCurrency = false;
            
            String marketPrice = productInventory.get(keyProduct).getPrice();
            for (Map.Entry<String, String> entry : MYCURRENCIES.entrySet())
            {
                String symbol = entry.getValue();
            	if (marketPrice.startsWith(symbol))
            	{
            		currencyValue = entry.getKey();
            		String localPrice = marketPrice.replace(symbol, "").replaceAll(",", "").replaceAll("\\s+", "");
            		keySymbol = symbol;
            		priceMap.put(keyProduct, localPrice);
            		currencyMap.put(keyProduct, currencyValue);
            		goodCurrency = true;
            		break;
            	}
            }
            
            if (!goodCurrency)
            {
            	priceMap.put(keyProduct, marketPrice);
            	currencyMap.put(keyProduct, currencyValue);
            }
            
            
            // Starts at 1 because index 0 was handled above. SKUs missing from the response are
            // logged and left out of both maps, so their getters return "NOT AVAILABLE".
            for (int i=1; i < _productListStore.length; i++)
            {
            	String productToCheck = _productListStore[i];
            	if (!productInventory.containsKey(productToCheck))
            	{
            		Log.i("Amazon InApp", "Product not loaded : " + productToCheck);
            		continue;
            	}
           
            	String localPrice = productInventory.get(productToCheck).getPrice();
            	
            	if (goodCurrency)
            	{
            		priceMap.put(productToCheck, localPrice.replace(keySymbol, "").replaceAll(",", "").replaceAll("\\s+", ""));
            		currencyMap.put(productToCheck, currencyValue);
            	}
            	else
            	{
            		priceMap.put(productToCheck, localPrice);
            		currencyMap.put(productToCheck, currencyValue);
            	}
            	
            }
            
            // Saved purchases are replayed after the switch, so the replay follows the loaded
            // callback and happens only on full success.
            getPurchasedItems = true;
            ProductsLoadedCallBack();
            break;
        case FAILED:
        	ProductsLoadFailedCallBack(itemDataResponse.toString());
            break;
        // A partly available product list is reported as a load failure, and in that case neither
        // the inventory nor the price maps are updated.
        case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
        	ProductsLoadFailedCallBack(itemDataResponse.toString());
            break;
        }
        if (getPurchasedItems)
        	GetPurchasedItems();
        
            
	}
	
	@Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
    {
		switch (purchaseResponse.getPurchaseRequestStatus())
		{
        case SUCCESSFUL:
        	//set product in preferences
        	String JSON_DATA = "";
            // The receipt is stored as {"receipt":{purchaseToken, requestID, purchaseResponse}},
            // which is the layout GetRequestId, GetPurchaseToken and GetPurchaseResponse read
            // back.
            JSONObject child = new JSONObject();
            JSONObject parent = new JSONObject(); 
        	
        	try 
     	    {
     	        child.put("purchaseToken", purchaseResponse.getReceipt().getPurchaseToken());
     	        child.put("requestID", purchaseResponse.getRequestId());
     	        child.put("purchaseResponse", purchaseResponse.toString());
     	        parent.put("receipt", child);
     	    }
     	    catch (JSONException e) 
     	    {
     	        e.printStackTrace();
     	    }

            JSON_DATA = parent.toString();
        	
        	// Because the receipt is saved under the SKU before the callback, a later MakePurchase
        	// of the same SKU is refused as already purchased until ConsumePurchase clears it.
        	SaveProduct(purchaseResponse.getReceipt().getSku(), JSON_DATA);
        	
        	ProductReceiptAdapterCallBack(purchaseResponse.getReceipt().getSku(), purchaseResponse.getReceipt().getPurchaseToken(), purchaseResponse.toString(), purchaseResponse.getRequestId(), UserID);
            break;
            
        case FAILED:
        	// FAILED goes through the failed callback, while INVALID_SKU and ALREADY_ENTITLED go
        	// through the cancelled callback.
        	ProductPurchaseFailedCallBack("Purchase failed or cancelled");
            break;
            
        case INVALID_SKU:
        	ProductPurchaseCancelledCallBack("Invalid Sku for request");
        	break;
            
        case ALREADY_ENTITLED:
        	ProductPurchaseCancelledCallBack("Product already purchased");
            break;
        }
    }
	
	public static void SetupInappBilling()
	{
		// The preferences and editor are created only on the first call, but each call still
		// registers a new observer.
		if (sharedPreferences == null)
		{
			sharedPreferences = CYWUtil.GetInstance().GetContext().getSharedPreferences(
					"AmazonPreference", Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
		}
		
		
		//set up observer
		AmazonInAppBilling myObserver = new AmazonInAppBilling();
		PurchasingManager.registerObserver(myObserver);
		
	}
	
	/**
	 * The list is saved even when the request is deferred, because onItemDataResponse and
	 * GetPurchasedItems read it later.
	 */
	public static void QueryProductDetails(String[] _productList)
	{
		//save product list for use later
		_productListStore = _productList;
		
		if (ConnectionEstablished)
		{
			//amazon to query items
			final Set<String> skus = new HashSet<String>();
			for (int i=0; i < _productList.length; i++)
				skus.add(_productList[i]);
			PurchasingManager.initiateItemDataRequest(skus);
		}
		else
		{
			//wait till connection made.
			CallQueryProductsMethod = true;
		}
		
	}

	/**
	 * Reports only whether item data has ever loaded; a loaded but empty map does not count as
	 * empty here.
	 */
	public static boolean IsProductInventoryEmpty()
	{
		if (productInventory == null)
			return true;
		else
			return false;
	}
	
	public static int GetProductCount()
	{
		if (productInventory != null)
			return productInventory.size();
		else
			return 0;
	}
	
	public static boolean ProductExist(String APP_ID)
	{
		if ((productInventory != null) && (productInventory.get(APP_ID) != null))
			return true;
		else
			return false;
	}
	
	/**
	 * These getters return "NOT AVAILABLE" for unknown SKUs or before any data has loaded.
	 * GetPrice returns the store's formatted price, while GetLocalPrice returns the stripped
	 * number from priceMap.
	 */
	public static String GetPrice(String APP_ID)
	{
		String price = "";
		if ((productInventory != null) && (productInventory.get(APP_ID) != null))
			price = productInventory.get(APP_ID).getPrice();
		else
			price = "NOT AVAILABLE";
		return price;
	}
	
	public static String GetLocalPrice(String APP_ID)
	{
		String price = "";
		if ((priceMap != null) && (priceMap.containsKey(APP_ID)))
			price = priceMap.get(APP_ID);
		else
			price = "NOT AVAILABLE";
		return price;
	}
	
	public static String GetCurrencyCode(String APP_ID)
	{
		String currencyCode = "";
		if ((currencyMap != null) && (currencyMap.containsKey(APP_ID)))
			currencyCode = currencyMap.get(APP_ID);
		else
			currencyCode = "NOT AVAILABLE";
		return currencyCode;
	}
	
	public static String GetDescription(String APP_ID)
	{
		String desc = "";
		if ((productInventory != null) && (productInventory.get(APP_ID) != null))
			desc = productInventory.get(APP_ID).getDescription();
		else
			desc = "NOT AVAILABLE";
		return desc;
	}
	
	public static String GetTitle(String APP_ID)
	{
		String title = "";
		if ((productInventory != null) && (productInventory.get(APP_ID) != null))
			title = productInventory.get(APP_ID).getTitle();
		else
			title = "NOT AVAILABLE";
		return title;
	}
	
	/**
	 * The locally stored receipt is checked before contacting the store, so a saved, unconsumed
	 * purchase gets a cancelled callback and no request is made. The result of a real request
	 * arrives later in onPurchaseResponse.
	 */
	public static void MakePurchase(String APP_ID)
	{
		if (ConnectionEstablished)
		{
			String purchased = "";
		    purchased = IsProductSaved(APP_ID);
		    if (!purchased.equalsIgnoreCase("nil")) // already purchased
		    {
		    	ProductPurchaseCancelledCallBack("Product already purchased");
		    }
		    else
		    {
		    	//amazon to initiate purchase		
		    	PurchasingManager.initiatePurchaseRequest(APP_ID);
		    }
		}
		else
		{
			ProductPurchaseCancelledCallBack("Connection Not Established");
		}
	}
	
	
	/**
	 * Sends a receipt callback again for each product in the last query list that has a stored
	 * receipt, using the fields parsed back from its JSON. Products stored as "nil" are skipped.
	 */
	public static void GetPurchasedItems()
	{
    	String reply;
    	for (int i=0; i < _productListStore.length; i++)
    	{
    		String product = _productListStore[i];
    		reply = IsProductSaved(product);
    		if (!reply.equalsIgnoreCase("nil"))
    		{
    			String requestID = GetRequestId(reply);
    			String purchaseToken = GetPurchaseToken(reply);
    			String purchaseResponse = GetPurchaseResponse(reply);
    			ProductReceiptAdapterCallBack(product, purchaseToken, purchaseResponse, requestID, UserID);
    		}
    	}
	}
	
	public static boolean IsItemPurchased(String APP_ID)
	{
    	String reply = IsProductSaved(APP_ID);
    	if (reply.equalsIgnoreCase("nil"))
    		return false;
    	else
    		return true;
	}
	
	/**
	 * Notifies native code of the purchase and then resets the stored value to "nil", so the
	 * product can be bought again. A product with no stored receipt produces no callback.
	 */
	public static void ConsumePurchase(String purchasedProduct)
	{
		String reply = IsProductSaved(purchasedProduct);
		if (!reply.equalsIgnoreCase("nil"))
		{
			ProductPurchasedCallBack(purchasedProduct);
			ClearProduct(purchasedProduct);
		}
		
    	
	}
	
	public static boolean IsConnectionEstablished()
	{
		return ConnectionEstablished;
	}

	/**
	 * The stored value is the receipt JSON built in onPurchaseResponse, and commit writes it
	 * synchronously.
	 */
	private static void SaveProduct(String product, String recieptID)
	{
		editor.putString(product, recieptID);
		editor.commit();
	}
	
	private static void ClearProduct(String product)
	{
		editor.putString(product, "nil");
		editor.commit();
	}
	
	/**
	 * Returns the receipt JSON, or "nil" when the key was never written or has been cleared; "nil"
	 * is the single marker for "not owned" throughout the class.
	 */
	private static String IsProductSaved(String product)
	{
		return sharedPreferences.getString(product, "nil");
	}
	
	/**
	 * Any parse failure or missing key is swallowed and yields "nil". The two readers below follow
	 * the same pattern for their own field.
	 */
	private static String GetRequestId(String JSON_DATA)
	{
		String retValue = "nil";
		
		try
		{
		JSONObject jsonObject = new JSONObject(JSON_DATA);
		
		jsonObject = jsonObject.getJSONObject("receipt");
		
		retValue = jsonObject.getString("requestID");
		}
		catch (Exception ex)
		{
			
		}
		
		return retValue;
	}
	
	private static String GetPurchaseToken(String JSON_DATA)
	{
		String retValue = "nil";
		
		try
		{
		JSONObject jsonObject = new JSONObject(JSON_DATA);
		
		jsonObject = jsonObject.getJSONObject("receipt");
		
		retValue = jsonObject.getString("purchaseToken");
		}
		catch (Exception ex)
		{
			
		}
		
		return retValue;
	}
	
	private static String GetPurchaseResponse(String JSON_DATA)
	{
		String retValue = "nil";
		
		try
		{
		JSONObject jsonObject = new JSONObject(JSON_DATA);
		
		jsonObject = jsonObject.getJSONObject("receipt");
		
		retValue = jsonObject.getString("purchaseResponse");
		}
		catch (Exception ex)
		{
			
		}
		
		return retValue;
	}
}
