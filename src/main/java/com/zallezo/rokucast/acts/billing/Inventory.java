/*
 * Keeps the purchases and the product details from an inventory query in two maps keyed by SKU, so
 * a later entry for the same SKU replaces the earlier one. getOwnedSkus walks the purchases and
 * returns the SKUs whose item type equals the one asked for.
 */
package com.zallezo.rokucast.acts.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases and the product details that an inventory query found.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/**
	 * The result follows HashMap iteration order, so it has no set order; a type that no purchase
	 * has gives an empty list, not null.
	 */
	public List<String> getOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		for (Purchase purchase : purchases.values()) {
			if (purchase.getItemType().equals(itemType)) {
				skus.add(purchase.getSku());
			}
		}
		return skus;
	}
}
