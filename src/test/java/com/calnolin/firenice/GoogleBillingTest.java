/*
 * Tests CYWInAppBilling against a PlayStoreBillingService registered in Robolectric's package
 * manager. Without the service, billing stays unavailable; with it, product queries fill the
 * catalog and purchases run through the buy screen. Buy outcomes are set on the service with
 * answerBuy, and finishBuyScreen hands the result to FireAndIce.onActivityResult under request
 * code 10001. Outcomes are read from the callbacks NativeCallbacks records under "Google.", from
 * the manager's getters, and from toasts.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStoreBillingService;
import com.bradaza.cywjavalib.CYWInAppBilling;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GoogleBillingTest extends GameTest {

	/** Installs the Play Store's billing service on the device (the stand-in). */
	private void installPlayStore() {
		// Registering the component with an intent filter for the bind action lets the bind intent
		// resolve. The bind is then answered with the binder from a Robolectric-built service.
		// Tests call this before launch, so the service is present when the game connects.
		Intent bind = new Intent(PlayStoreBillingService.BIND_ACTION).setPackage(PlayStoreBillingService.PACKAGE);
		ComponentName service = new ComponentName(PlayStoreBillingService.PACKAGE, PlayStoreBillingService.class.getName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(PlayStoreBillingService.BIND_ACTION));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service,
				Robolectric.setupService(PlayStoreBillingService.class).onBind(bind));
		// The third argument gives the amount in millionths, 990000 for $0.99, alongside the
		// formatted price, currency, title and description.
		PlayStoreBillingService.addProduct("gems_small", "$0.99", 990000, "USD", "Small gems", "A handful of gems");
		PlayStoreBillingService.addProduct("gems_big", "$4.99", 4990000, "USD", "Big gems", "A chest of gems");
	}

	private static java.util.List<String> google() {
		return NativeCallbacks.named("Google.");
	}

	/** The buy screen closes and Android hands its result back to FireAndIce. */
	private void finishBuyScreen() {
		// The buy screen must have been started as an intent sender with request code 10001.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent result = PlayStoreBillingService.takeBuyResult();
		// The result goes straight to onActivityResult under the same request code.
		activity.onActivityResult(10001, PlayStoreBillingService.buyResultCode(result), result);
		idle();
	}

	@Test
	public void withoutThePlayStoreBillingIsUnavailable() throws Exception {
		launch();
		// Idling runs the main-thread work left over from startup.
		idle();
		assertFalse(CYWInAppBilling.IsConnectionEstablished());
		Field tries = CYWInAppBilling.class.getDeclaredField("tryCount");
		tries.setAccessible(true);
		// The private tryCount reads 6 once setup has failed.
		assertEquals(6, tries.getInt(null));
		CYWInAppBilling.MakePurchase("gems_small");
		idle();
		// A purchase without billing ends as cancelled, with the reason Billing Unavailable.
		assertEquals("[Google.cancelled[Billing Unavailable]]", google().toString());
		CYWInAppBilling.QueryProductDetails(new String[] { "gems_small" });
		idle();
		// Without billing, a product query shows a toast instead of a callback.
		assertEquals("Please check your connection with Google Play", ShadowToast.getTextOfLatestToast());
		CYWInAppBilling.GetPurchasedItems();
		CYWInAppBilling.ConsumePurchase("gems_small");
		idle();
		// Listing and consuming purchases add no callbacks, so the count stays at 1.
		assertEquals(1, google().size());
	}

	@Test
	public void productQueryGivesTheCatalog() throws Exception {
		installPlayStore();
		launch();
		idle();
		assertTrue(CYWInAppBilling.IsConnectionEstablished());
		CYWInAppBilling.QueryProductDetails(new String[] { "gems_small", "gems_big" });
		idle();
		assertEquals("[Google.loaded[]]", google().toString());
		assertEquals("$0.99", CYWInAppBilling.GetPrice("gems_small"));
		// GetLocalPrice gives the amount without the currency sign that GetPrice keeps.
		assertEquals("0.99", CYWInAppBilling.GetLocalPrice("gems_small"));
		assertEquals("4.99", CYWInAppBilling.GetLocalPrice("gems_big"));
		assertEquals("USD", CYWInAppBilling.GetCurrencyCode("gems_big"));
		assertEquals("Big gems", CYWInAppBilling.GetTitle("gems_big"));
		assertEquals("A handful of gems", CYWInAppBilling.GetDescription("gems_small"));
		assertEquals(2, CYWInAppBilling.GetProductCount());
		assertTrue(CYWInAppBilling.ProductExist("gems_big"));
		assertFalse(CYWInAppBilling.ProductExist("coins"));
		// Unknown products return the text NOT AVAILABLE rather than null.
		assertEquals("NOT AVAILABLE", CYWInAppBilling.GetPrice("coins"));
		assertEquals("NOT AVAILABLE", CYWInAppBilling.GetLocalPrice("coins"));
		assertFalse(CYWInAppBilling.IsItemPurchased("gems_small"));

		CYWInAppBilling.GetPurchasedItems();
		idle();
		// Listing purchased items adds no callback.
		assertEquals(1, google().size());
		// With response code 6 set, the next query fails with loadFailed, which is recorded
		// second, after loaded.
		PlayStoreBillingService.setResponseCode(6);
		CYWInAppBilling.QueryProductDetails(new String[] { "gems_small" });
		idle();
		assertEquals("Google.loadFailed[Error refreshing inventory (querying owned items). (response: Error)]",
				google().get(1));
	}

	@Test
	public void purchasesEndCancelledFailedOrUnverified() throws Exception {
		installPlayStore();
		launch();
		idle();
		CYWInAppBilling.QueryProductDetails(new String[] { "gems_small" });
		idle();
		// Clears the loaded callback so that only the purchase outcomes remain.
		NativeCallbacks.calls.clear();

		// With no answer set, the first buy ends as cancelled with User Cancelled.
		CYWInAppBilling.MakePurchase("gems_small");
		idle();
		finishBuyScreen();
		// A buy answered with code 6 fails with Error.
		PlayStoreBillingService.answerBuy(6, null, null);
		CYWInAppBilling.MakePurchase("gems_small");
		idle();
		finishBuyScreen();
		// An unknown product fails with Item Unavailable without opening a buy screen.
		CYWInAppBilling.MakePurchase("no_such_item");
		idle();
		// This answer reports success with a purchase token, but the signature does not verify.
		// The purchase therefore fails and the item stays unpurchased.
		PlayStoreBillingService.answerBuy(0, "{\"productId\":\"gems_small\",\"purchaseToken\":\"t1\"}", "c2lnbmVk");
		CYWInAppBilling.MakePurchase("gems_small");
		idle();
		finishBuyScreen();
		assertEquals("[Google.cancelled[User Cancelled], Google.failed[Error], Google.failed[Item Unavailable],"
				+ " Google.failed[Signature Verification Failed]]", google().toString());
		assertFalse(CYWInAppBilling.IsItemPurchased("gems_small"));

		CYWInAppBilling.ReconnectOnResume();
		controller.pause().stop().destroy();
		// Destroying the activity unbinds the billing service connection, and exactly one unbound
		// connection is recorded.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
