/*
 * Reads one product's JSON into fixed fields; only productId is required, so an entry without it
 * throws, and the inventory query that parsed it fails as a bad response.
 */
package com.calnolin.BillingHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the billing service describes it in JSON.
 */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final long priceMicro;
	private final String currency;
	private final String title;
	private final String description;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.optString("price");
		// Price in millionths of the currency unit, e.g. 990000 for 0.99; absent fields read as 0
		// or the empty string.
		priceMicro = o.optLong("price_amount_micros");
		currency = o.optString("price_currency_code");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceMicro() {
		return priceMicro;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
