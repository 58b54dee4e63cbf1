package com.zallezo.rokucast.acts.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one product offered by the billing service.
 */
public class SkuDetails {
	private final String sku;

	public SkuDetails(String itemType, String json) throws JSONException {
		sku = new JSONObject(json).optString("productId");
	}

	public String getSku() {
		return sku;
	}
}
