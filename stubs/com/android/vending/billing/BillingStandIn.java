// Stand-in for the store's billing service binder. It sells the products it is given, owns
// nothing for anyone, and answers every buy request as cancelled by the user (RESPONSE_CODE 1).
// Only a test's own call to addPurchase gives it a purchase to report.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingStandIn extends IInAppBillingService.Stub {
	private final List<String> products;
	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	public BillingStandIn(String... products) {
		this.products = Arrays.asList(products);
	}

	/** For tests only: records a purchase with its data and signature as given. */
	public void addPurchase(String sku, String purchaseData, String signature) {
		ownedSkus.add(sku);
		ownedData.add(purchaseData);
		ownedSignatures.add(signature);
	}

	@Override
	public int a(int apiVersion, String packageName, String type) {
		return (apiVersion >= 3 && "inapp".equals(type)) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (products.contains(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type).toString());
				}
			}
		} catch (JSONException e) {
			reply.putInt("RESPONSE_CODE", 6);
			return reply;
		}
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", products.contains(sku) ? 1 : 4);
		return reply;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
		return reply;
	}
}
