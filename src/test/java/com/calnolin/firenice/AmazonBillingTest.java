/*
 * Robolectric tests of the Amazon billing bridge: each builds the game for the Amazon store, seeds
 * the purchasing catalog, launches and idles, then reads what reached native code through
 * callbacks named with Amazon. They cover a query queued before the connection, price parsing,
 * unavailable skus, purchase approval, receipts kept in preferences and consuming.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.bradaza.cywjavalib.AmazonInAppBilling;
import com.bradaza.cywjavalib.CYWUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AmazonBillingTest extends GameTest {

	/**
	 * The catalog is seeded before launch so the connection made during onCreate already sees the
	 * items; gold's price has no currency symbol.
	 */
	private void launchForAmazon() throws Exception {
		buildForStore(CYWUtil.BILLING_STORE.AMAZON);
		PurchasingManager.addCatalogItem(new Item("coins_small", "$0.99", "Small coins", "A bag of coins"));
		PurchasingManager.addCatalogItem(new Item("coins_big", "$4.99", "Big coins", "A chest of coins"));
		PurchasingManager.addCatalogItem(new Item("gold", "5 gold", "Gold", "Paid in gold"));
		launch();
		idle();
	}

	private static List<String> amazon() {
		return NativeCallbacks.named("Amazon.");
	}

	@Test
	public void queryMadeBeforeTheConnectionRunsOnceConnected() throws Exception {
		// Queried before launch, so the request waits for the connection and then reports loaded
		// once.
		AmazonInAppBilling.QueryProductDetails(new String[] { "coins_small", "coins_big" });
		assertFalse(AmazonInAppBilling.IsConnectionEstablished());
		launchForAmazon();
		assertTrue(AmazonInAppBilling.IsConnectionEstablished());
		assertEquals("[Amazon.loaded[]]", amazon().toString());
		// The local price drops the currency symbol, e.g. $4.99 gives 4.99 with USD, while
		// GetPrice keeps $4.99.
		assertEquals("0.99", AmazonInAppBilling.GetLocalPrice("coins_small"));
		assertEquals("4.99", AmazonInAppBilling.GetLocalPrice("coins_big"));
		assertEquals("USD", AmazonInAppBilling.GetCurrencyCode("coins_big"));
		assertEquals("$4.99", AmazonInAppBilling.GetPrice("coins_big"));
		assertEquals("Small coins", AmazonInAppBilling.GetTitle("coins_small"));
		assertEquals("A chest of coins", AmazonInAppBilling.GetDescription("coins_big"));
		assertEquals(2, AmazonInAppBilling.GetProductCount());
		assertTrue(AmazonInAppBilling.ProductExist("coins_small"));
		// gold was never queried, so it is absent and its price and currency read NOT AVAILABLE.
		assertFalse(AmazonInAppBilling.ProductExist("gold"));
		assertEquals("NOT AVAILABLE", AmazonInAppBilling.GetPrice("gold"));
		assertEquals("NOT AVAILABLE", AmazonInAppBilling.GetCurrencyCode("gold"));
	}

	@Test
	public void queryParsesPricesSkipsMissingSkusAndReportsUnavailableOnes() throws Exception {
		launchForAmazon();
		AmazonInAppBilling.QueryProductDetails(new String[] { "gold", "coins_small" });
		idle();
		// A price with no symbol is kept as it is, yet the currency still reads USD.
		assertEquals("5 gold", AmazonInAppBilling.GetLocalPrice("gold"));
		assertEquals("USD", AmazonInAppBilling.GetCurrencyCode("gold"));
		assertEquals("$0.99", AmazonInAppBilling.GetLocalPrice("coins_small"));

		// Two queries run before idle; the second one's unknown sku gems is logged, stays NOT
		// AVAILABLE and comes back through loadFailed listing it, after the first query's loaded.
		AmazonInAppBilling.QueryProductDetails(new String[] { "coins_small", "coins_big" });
		AmazonInAppBilling.QueryProductDetails(new String[] { "coins_small", "coins_big", "gems" });
		idle();
		assertTrue(logs("Amazon InApp").contains("Product not loaded : gems"));
		assertEquals("NOT AVAILABLE", AmazonInAppBilling.GetLocalPrice("gems"));
		List<String> calls = amazon();
		assertEquals("Amazon.loaded[]", calls.get(1));
		assertTrue(calls.get(2), calls.get(2).startsWith("Amazon.loadFailed[ItemDataResponse("));
		assertTrue(calls.get(2), calls.get(2).contains("unavailable [gems]"));
	}

	@Test
	public void purchasesFailUnlessApprovedAndKeepTheirReceipts() throws Exception {
		launchForAmazon();
		AmazonInAppBilling.QueryProductDetails(new String[] { "coins_small" });
		idle();
		// Unapproved purchases fail; after approvePurchase the next one succeeds with a receipt, a
		// repeat is cancelled as already purchased, and an unknown sku as invalid.
		AmazonInAppBilling.MakePurchase("coins_small");
		idle();
		PurchasingManager.approvePurchase("coins_small");
		AmazonInAppBilling.MakePurchase("coins_small");
		idle();
		AmazonInAppBilling.MakePurchase("coins_small");
		AmazonInAppBilling.MakePurchase("no_such_item");
		idle();
		List<String> calls = amazon();
		assertEquals("Amazon.failed[Purchase failed or cancelled]", calls.get(1));
		String receipt = calls.get(2);
		// The receipt carries the sku, a token, the purchase response, a request id and an account
		// id.
		assertTrue(receipt, receipt.matches("Amazon.receipt\\[coins_small, token-.*, PurchaseResponse\\(request-\\d+, amzn1\\.account\\..*, SUCCESSFUL\\), request-\\d+, amzn1\\.account\\..*\\]"));
		assertEquals("Amazon.cancelled[Product already purchased]", calls.get(3));
		assertEquals("Amazon.cancelled[Invalid Sku for request]", calls.get(4));

		// The receipt is stored in AmazonPreference under the sku, and its purchaseToken matches
		// the one reported to native code.
		SharedPreferences kept = activity.getSharedPreferences("AmazonPreference", 0);
		JSONObject saved = new JSONObject(kept.getString("coins_small", "")).getJSONObject("receipt");
		assertTrue(receipt.startsWith("Amazon.receipt[coins_small, " + saved.getString("purchaseToken") + ", "));
		assertTrue(AmazonInAppBilling.IsItemPurchased("coins_small"));

		// Listing purchased items replays the stored receipt; consuming reports purchased and
		// removes it, so a second consume and listing add no callbacks, leaving seven.
		AmazonInAppBilling.GetPurchasedItems();
		idle();
		assertEquals(receipt, amazon().get(5));
		AmazonInAppBilling.ConsumePurchase("coins_small");
		idle();
		assertEquals("Amazon.purchased[coins_small]", amazon().get(6));
		assertFalse(AmazonInAppBilling.IsItemPurchased("coins_small"));
		AmazonInAppBilling.ConsumePurchase("coins_small");
		AmazonInAppBilling.GetPurchasedItems();
		idle();
		assertEquals(7, amazon().size());
	}

	@Test
	public void purchaseBeforeTheConnectionIsCancelled() throws Exception {
		launch();
		// Without buildForStore for Amazon the connection is never made, so a purchase is
		// cancelled at once.
		AmazonInAppBilling.MakePurchase("coins_small");
		idle();
		assertEquals("[Amazon.cancelled[Connection Not Established]]", amazon().toString());
	}
}
