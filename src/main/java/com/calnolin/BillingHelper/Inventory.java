/*
 * Holds product details and purchases keyed by sku in insertion order; the query code fills it and
 * callers read it, with at most one details entry and one purchase per sku.
 */
package com.calnolin.BillingHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases from one inventory query.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

	void addSkuDetails(SkuDetails details) {
		// Re-adding a sku replaces its entry but keeps its first position, as LinkedHashMap does;
		// addPurchase behaves the same way.
		skuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
	}

	public void erasePurchase(String sku) {
		purchaseMap.remove(sku);
	}

	public List<String> getAllSkus() {
		// Both list getters return copies, so changing a returned list leaves the inventory as it
		// was.
		return new ArrayList<String>(skuMap.keySet());
	}

	public int getSkuSize() {
		return skuMap.size();
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchaseMap.values());
	}
}
