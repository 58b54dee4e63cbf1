/*
 * Reads one purchase into fields once, at construction: the item type comes from the caller, and
 * the product id, package name, state and developer payload come from the JSON data. The getters
 * only return those values.
 */
package com.zallezo.rokucast.acts.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over it.
 */
public class Purchase {
	private final String itemType;
	private final String sku;
	private final String packageName;
	private final int purchaseState;
	private final String developerPayload;

	public Purchase(String itemType, String jsonPurchaseData, String signature) throws JSONException {
		this.itemType = itemType;
		// Malformed JSON throws JSONException here. The opt reads below never throw: a missing key
		// gives an empty string or 0.
		JSONObject json = new JSONObject(jsonPurchaseData);
		sku = json.optString("productId");
		packageName = json.optString("packageName");
		purchaseState = json.optInt("purchaseState");
		developerPayload = json.optString("developerPayload");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
