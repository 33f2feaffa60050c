/*
 * Wraps an IabHelper in static methods that native code calls to set up billing, load product
 * details, buy, consume and list owned items, and reports each outcome back through the
 * native*CallBack methods. Every report is posted to the UI thread of the CYWUtil context, which
 * must be a CYWActivity. SetupInappBilling must run first, after CYWUtil.EnableBilling has stored
 * the key and salt, because later calls use mHelper directly. The listeners share static state:
 * productInventory, priceMap and currency are filled by a product query and read by the getters,
 * while purchases maps each SKU to its Purchase for consuming.
 */
package com.bradaza.cywjavalib;

import android.content.Intent;
import android.widget.Toast;

import com.calnolin.BillingHelper.IabHelper;
import com.calnolin.BillingHelper.IabResult;
import com.calnolin.BillingHelper.Inventory;
import com.calnolin.BillingHelper.Purchase;
import com.calnolin.BillingHelper.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CYWInAppBilling
{
    /**
     * Created by SetupInappBilling and set to null by DisposeBilling; most methods use it without
     * a null check.
     */
    static IabHelper mHelper;
    /**
     * Replaced by each successful product query; while it is null, the getters below report empty,
     * zero or "NOT AVAILABLE".
     */
    static Inventory productInventory=null;
    /**
     * Written by every setup callback; QueryProductDetails, MakePurchase, GetPurchasedItems and
     * ConsumePurchase check it before acting.
     */
    static boolean ConnectionEstablished = false;
    /**
     * Counts setup retries and is never reset, so the retry limit is shared by all calls of
     * SetupInappBilling.
     */
    static int tryCount=0;
    /**
     * Keyed by SKU, so a later purchase of the same SKU overwrites the earlier one;
     * ConsumePurchase looks its Purchase up here, so an item must first be reported by a query or
     * a purchase.
     */
    static Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    /**
     * SKU to price in major units as text, built from micros by the product query.
     */
    static Map<String, String> priceMap= new HashMap<String , String >();
    /**
     * Currency of the first SKU in the last product query; empty until a query succeeds.
     */
    static String currency="";
    /**
     * Sent as the developer payload with every purchase flow.
     */
    static final String PAY_LOAD = "bvnxznzjs8734rbncxx10973n4cnbxzk9312zx7x6478tcxbn398712mmxz7347n0cx48-3xc345743nncugtmnc74865v";
    
    /**
     * Callbacks when products are loaded
     */
    public static native void nativeProductsLoadedCallBack();
    /**
     * Each *CallBack wrapper posts to the UI thread before calling native code, so native code
     * receives billing events on that thread whichever thread the listener ran on.
     */
    private static void ProductsLoadedCallBack() {        
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeProductsLoadedCallBack();
                }
            });
    }
    
    public static native void nativeProductsLoadFailedCallBack(String error);
    /**
     * error carries the IabResult message of the failed product query.
     */
    private static void ProductsLoadFailedCallBack(final String error) {        
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeProductsLoadFailedCallBack(error);
                }
            });
    }
    
    /**
     * Product Purchase callbacks
     */
    public static native void nativeProductPurchasedCallBack(String AppId);
    /**
     * Fired only from the consume listener on success; a completed purchase on its own sends a
     * receipt, not this.
     */
    private static void ProductPurchasedCallBack(final String AppId) {        
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeProductPurchasedCallBack(AppId);
                }
            });
    }
    
    public static native void nativeProductPurchaseFailedCallBack(String error);
    /**
     * Used for purchase errors and for a failed consume, which passes the fixed text "Consume
     * Failed".
     */
    private static void ProductPurchaseFailedCallBack(final String error) {        
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeProductPurchaseFailedCallBack(error);
                }
            });
    }
    
    public static native void nativeProductPurchaseCancelledCallBack(String error);
    /**
     * Besides user cancellation, MakePurchase also uses this for an item already owned and for
     * billing that is not connected.
     */
    private static void ProductPurchaseCancelledCallBack(final String error) {        
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeProductPurchaseCancelledCallBack(error);
                }
            });
    }
    
    /** Sends product purchase info to native */
    public static native void nativeProductReceiptAdapterCallBack(String AppID,String Receipt ,String signature,String infoList);
    /**
     * Builds {"receipt":{Currency,Price,PriceMicro}} from the loaded SKU details, or sets all
     * three to "Not Loaded" when no product query has succeeded, then sends it with the raw
     * purchase JSON and its signature. For example, a SKU with micros 990000 gives PriceMicro
     * 990000, and Price holds the store's formatted text.
     */
    static void ProductReceiptAdapterCallBack(String product,String reciept,String signature) {
        JSONObject json = new JSONObject();
        JSONObject mainJson= new JSONObject();
        if(productInventory!=null) {
            SkuDetails productInfo=productInventory.getSkuDetails(product);
            try {
                json.put("Currency", productInfo.getCurrency());
                json.put("Price", productInfo.getPrice());
                json.put("PriceMicro", productInfo.getPriceMicro());
                mainJson.put("receipt", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                json.put("Currency", "Not Loaded");
                json.put("Price", "Not Loaded");
                json.put("PriceMicro", "Not Loaded");
                mainJson.put("receipt", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Serialized before posting, so the runnable captures a fixed string.
        final String infoList=mainJson.toString();
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    nativeProductReceiptAdapterCallBack(product,reciept,signature,infoList);
                }
            });
    }
    
    public static void SetupInappBilling()
    {
        // The key comes from CYWUtil, decoded from the stored hex key and salt, so EnableBilling
        // must have run first.
        mHelper = new IabHelper(CYWUtil.GetInstance().GetContext(), CYWUtil.GetInstance().GetBase64EncodedPublicKey());
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    ConnectionEstablished = result.isSuccess();
                    // Retry setup a limited number of times
                    if(!ConnectionEstablished && tryCount<=5){
                        // tryCount starts at 0 and the check lets 0 through 5 pass, so up to six
                        // retries follow the first attempt; each retry builds a new IabHelper.
                        tryCount++;
                        SetupInappBilling();
                    }
                    
                }
            });
    }
    
    public static void EnableDebugLogging(final boolean printDebugLogs)
    {
        if (mHelper!= null)
        {
            mHelper.enableDebugLogging(printDebugLogs);
        }
    }
    
    /**
     * Must be called from the activity's onActivityResult so the purchase flow started with
     * request code 10001 can finish. Returns true when the helper did not handle the result,
     * meaning the caller should process it itself.
     */
    public static boolean OnActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        return!mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Receives the answer to QueryProductDetails. On success it stores the inventory, rebuilds
     * priceMap and currency, and reports every owned purchase as a receipt. ProductsLoadedCallBack
     * is posted last, so native code gets the receipts first.
     */
    static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener= new IabHelper.QueryInventoryFinishedListener() {  
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){      
            if (result.isFailure()) {
                ProductsLoadFailedCallBack(result.getMessage());   
            }
            else {
                productInventory=inventory;
                List<String> keys=inventory.getAllSkus();
                // Cleared so that SKUs missing from this query keep no stale prices.
                priceMap.clear();
                // The first SKU's currency serves every SKU; GetCurrencyCode returns it for any
                // id.
                currency=inventory.getSkuDetails(keys.get(0)).getCurrency();
                for ( int i=0;i<keys.size(); i++ ) {
                    String key=keys.get(i);
                    // Micros are divided by one million, so 1990000 becomes 1.99f, stored by
                    // string concatenation as "1.99", while 2000000 gives "2.0".
                    float _value = inventory.getSkuDetails(key).getPriceMicro()/1000000.0f;
                    String value =""+_value;
                    priceMap.put(key,value);
                }
                
                // Owned items are also recorded in purchases so that ConsumePurchase can find
                // them.
                List<Purchase> ownedItems=inventory.getAllPurchases();
                for(Purchase purchase : ownedItems) {
                    purchases.put(purchase.getSku(), purchase);
                    String inapp_json=purchase.getOriginalJson();
                    String inapp_signature=purchase.getSignature();
                    ProductReceiptAdapterCallBack(purchase.getSku(),inapp_json,inapp_signature);
                }
                ProductsLoadedCallBack();
            }        
        }
    };  
    
    
    /**
     * Receives the result of launchPurchaseFlow. A success only records the purchase and sends its
     * receipt; ProductPurchasedCallBack waits for a consume.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {    
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {      
            if (result.isFailure()) {
                // These response codes are reported as a cancellation rather than a failure
                if ((result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) || (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)) {
                    ProductPurchaseCancelledCallBack(IabHelper.getResponseDesc(result.getResponse()));  
                }
                else {
                    ProductPurchaseFailedCallBack(IabHelper.getResponseDesc(result.getResponse()));       
                }
            }        
            else {                        
                purchases.put(purchase.getSku(), purchase);
                String inapp_json = purchase.getOriginalJson();
                String inapp_signature = purchase.getSignature();
                ProductReceiptAdapterCallBack(purchase.getSku(),inapp_json,inapp_signature);
            }        
        }      
    };
    
    /**
     * Receives the answer to GetPurchasedItems. A failure only shows a toast and sends no callback
     * to native code. A success sends each owned item's receipt, with no final loaded callback.
     */
    static IabHelper.QueryInventoryFinishedListener mGotPurchasedItemsInventoryListener= new IabHelper.QueryInventoryFinishedListener() {  
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){      
            if (result.isFailure()) {
                final String message=result.getMessage();
                ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(CYWUtil.GetInstance().GetContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else{
                if (inventory!= null){
                    List<Purchase> ownedItems=inventory.getAllPurchases();
                    for(Purchase purchase : ownedItems) {
                        purchases.put(purchase.getSku(), purchase);
                        String inapp_json=purchase.getOriginalJson();
                        String inapp_signature=purchase.getSignature();
                        ProductReceiptAdapterCallBack(purchase.getSku(),inapp_json,inapp_signature);
                    }
                }
            }
        }
    };
    
    /**
     * The SKU is dropped from purchases and from the inventory whatever the result, so
     * IsItemPurchased reports false for it afterwards.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener= new IabHelper.OnConsumeFinishedListener() {    
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {          
            purchases.remove(purchase.getSku());
            productInventory.erasePurchase(purchase.getSku());
            if (result.isSuccess()) {
                ProductPurchasedCallBack(purchase.getSku());
            }else{
                ProductPurchaseFailedCallBack("Consume Failed");
            }          
        }        
    };   
    
    /**
     * Copies the array into a list and queries those SKUs on the UI thread. When not connected, it
     * runs setup once more and calls itself again on success; on failure it shows a toast and
     * sends native code no failure callback.
     */
    public static void QueryProductDetails(final String[] _productList)
    {
        if(ConnectionEstablished){
            final List<String> productList = new ArrayList<String>();
            for (int count = 0; count < _productList.length; count++){
                productList.add(_productList[count]);
            }
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // true asks the helper to fetch SKU details for productList as well as the
                        // purchases.
                        mHelper.queryInventoryAsync(true, productList, mQueryFinishedListener);
                    }
                });
        }else{
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    public void onIabSetupFinished(IabResult result)
                    {
                        ConnectionEstablished = result.isSuccess();
                        if(ConnectionEstablished){
                            QueryProductDetails(_productList);
                        }else{
                            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        Toast.makeText(CYWUtil.GetInstance().GetContext(), "Please check your connection with Google Play", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
                    }
                });
        }
    }
    
    
    public static boolean IsProductInventoryEmpty()
    {
       if (productInventory == null)
       {
          return true;
       }
       else
       {
          return false;
       }
    }
    
    public static int GetProductCount()
    {
       if (productInventory == null)
       {
          return 0;
       }
       else
       {
        return productInventory.getSkuSize();
       }
    }
    
    /**
     * Checks for SKU details, not ownership; IsItemPurchased checks ownership.
     */
    public static boolean ProductExist(final String APP_ID)
    {
       if ((productInventory == null) || 
              (productInventory.hasDetails(APP_ID)== false))
       {
          return false;
       }
       else
       {
          return true;
       }
    }
    
    /**
     * Returns the store's formatted price text; GetLocalPrice gives the bare number.
     */
    public static String GetPrice(final String APP_ID)
    {
       if ((productInventory == null) || 
              (productInventory.hasDetails(APP_ID)== false))
       {
          return "NOT AVAILABLE";
       }
       else
       {
          return productInventory.getSkuDetails(APP_ID).getPrice();
       }
    }
    
    
    public static String GetDescription(final String APP_ID)
    {
       if ((productInventory == null) || 
              (productInventory.hasDetails(APP_ID)== false))
       {
          return "NOT AVAILABLE";
       }
       else
       {
          return productInventory.getSkuDetails(APP_ID).getDescription();
       }
    }
    
    public static String GetTitle(final String APP_ID)
    {
       if ((productInventory == null) || 
              (productInventory.hasDetails(APP_ID)== false))
       {
          return "NOT AVAILABLE";
       }
       else
       {
          return productInventory.getSkuDetails(APP_ID).getTitle();
       }
    }
    
    /**
     * Reads priceMap, so it returns a price only after a successful product query, with values
     * such as "1.99".
     */
    public static String GetLocalPrice(final String APP_ID)
    {
       if ((priceMap == null) || 
              (priceMap.containsKey(APP_ID)== false))
       {
          return "NOT AVAILABLE";
       }
       else
       {
          return priceMap.get(APP_ID);
       }
    }
    
    /**
     * APP_ID is not used; the one currency from the last query covers every product.
     */
    public static String GetCurrencyCode(final String APP_ID)
    {
       if (currency=="")
       {
          return "NOT AVAILABLE";
       }
       else
       {
          return currency;
       }
    }

    /**
     * Checks ownership against the last loaded inventory, then launches the flow on the UI thread
     * with request code 10001. The outcome arrives in mPurchaseFinishedListener once
     * OnActivityResult forwards the result. When not connected, or for an owned item, it reports a
     * cancellation instead.
     */
    public static void MakePurchase(final String APP_ID)
    {
        if(ConnectionEstablished){
          if(IsItemPurchased(APP_ID)){
                 ProductPurchaseCancelledCallBack("Item Already Owned");
                
            }else{
                ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            mHelper.launchPurchaseFlow((CYWActivity) CYWUtil.GetInstance().GetContext(), APP_ID ,10001 , mPurchaseFinishedListener, PAY_LOAD );
                        }
                    });
            }
        }else{
           ProductPurchaseCancelledCallBack("Billing Unavailable");
        }
    }
    
    /**
     * Does nothing when not connected, and sends no callback in that case.
     */
    public static void GetPurchasedItems()
    {
        if(ConnectionEstablished){
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mHelper.queryInventoryAsync(mGotPurchasedItemsInventoryListener);
                    }
                });
        }
    }
    
    /**
     * Reads the helper's mSetupDone field directly and starts a new setup only when the earlier
     * one has not finished. The outcome is stored only in ConnectionEstablished.
     */
    public static void ReconnectOnResume()
    {
        if(mHelper.mSetupDone == false){
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    public void onIabSetupFinished(IabResult result)
                    {
                        ConnectionEstablished = result.isSuccess();
                        
                    }
                });
        }
    }
    /**
     * Relies on the inventory from the last product query, which the consume listener updates when
     * a purchase is consumed.
     */
    public static boolean IsItemPurchased(final String APP_ID)
    {
       if(productInventory!=null){
            return productInventory.hasPurchase(APP_ID);  
       }else{
           return false;  
       }
    }
    
    /**
     * Needs a loaded inventory because the consume listener erases the purchase from it; the
     * Purchase is looked up by SKU in purchases.
     */
    public static void ConsumePurchase(final String product)
    {
       if(ConnectionEstablished && productInventory!=null){
           ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            mHelper.consumeAsync(purchases.get(product), mConsumeFinishedListener);                    
                        }
                    });
        }
    }
    
    public static boolean IsConnectionEstablished()
    {
       return ConnectionEstablished;
    }

    /**
     * Afterwards mHelper is null, so SetupInappBilling must run again before any call that uses
     * it.
     */
    public static void DisposeBilling()
    {
        if (mHelper != null)
        {
            mHelper.dispose();
        }
        mHelper = null;
    }
}
