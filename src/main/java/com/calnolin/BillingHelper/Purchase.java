/*
 * Parses signed purchase JSON once, keeping the raw text and signature next to the product id and
 * token read from it.
 */
package com.calnolin.BillingHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase: the JSON the billing service signed, and its signature.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		sku = o.optString("productId");
		// purchaseToken takes precedence over token; with neither key the token is empty, which
		// consumeAsync treats as missing.
		token = o.optString("purchaseToken", o.optString("token"));
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
