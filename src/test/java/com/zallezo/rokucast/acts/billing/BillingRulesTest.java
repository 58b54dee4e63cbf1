/*
 * Checks the billing rules without binding any service. Signatures are made here with a throwaway
 * RSA key, purchase JSON is parsed into objects, and response codes are read from bundles and
 * intents and turned into text.
 */
package com.zallezo.rokucast.acts.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.zallezo.rokucast.BillingHelper;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

/** The rules the purchase rests on: the signature check, purchase data, the inventory, response codes. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	/**
	 * Purchase JSON with the four fields read back below; the payload "p" is what the tamper case
	 * rewrites.
	 */
	static final String DATA = "{\"packageName\":\"com.zallezo.rokucast\",\"productId\":\"radical_edition\",\"purchaseState\":1,\"developerPayload\":\"p\"}";

	@Test
	public void signatureCheckAcceptsOnlyDataSignedWithTheKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A new 1024-bit pair is made on each run, so only this test's public key matches the
		// signature.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(DATA.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

		assertTrue(Security.verifyPurchase(key, DATA, signature));
		// Each following case must fail: altered data, a foreign signature string, a string that
		// is not a key, an empty key, the key from BillingHelper.getFullKey(), empty data and a
		// null signature.
		assertFalse(Security.verifyPurchase(key, DATA.replace("\"p\"", "\"q\""), signature));
		assertFalse(Security.verifyPurchase(key, DATA, "bm90IGEgc2lnbmF0dXJl"));
		assertFalse(Security.verifyPurchase("bm90IGEga2V5", DATA, signature));
		assertFalse(Security.verifyPurchase("", DATA, signature));
		assertFalse(Security.verifyPurchase(new BillingHelper().getFullKey(), DATA, signature));
		assertFalse(Security.verifyPurchase(key, "", signature));
		assertFalse(Security.verifyPurchase(key, DATA, null));
	}

	@Test
	public void purchaseDataAndInventory() throws Exception {
		Purchase purchase = new Purchase("inapp", DATA, "sig");
		assertEquals("radical_edition", purchase.getSku());
		assertEquals("com.zallezo.rokucast", purchase.getPackageName());
		assertEquals(1, purchase.getPurchaseState());
		assertEquals("p", purchase.getDeveloperPayload());
		try {
			// Data that is not JSON makes the constructor throw JSONException.
			new Purchase("inapp", "not json", "sig");
			throw new AssertionError("parsed");
		} catch (JSONException expected) {
		}

		Inventory inventory = new Inventory();
		// An empty inventory gives an empty list, not null.
		assertEquals(Collections.emptyList(), inventory.getOwnedSkus("inapp"));
		inventory.addPurchase(purchase);
		// This purchase has type subs, so getOwnedSkus("inapp") leaves it out.
		inventory.addPurchase(new Purchase("subs", DATA.replace("radical_edition", "monthly"), "sig"));
		inventory.addSkuDetails(new SkuDetails("inapp", "{\"productId\":\"radical_edition\"}"));
		assertEquals(Arrays.asList("radical_edition"), inventory.getOwnedSkus("inapp"));
		assertEquals(purchase, inventory.getPurchase("radical_edition"));
		assertNull(inventory.getPurchase("other"));
		// Only code 0 counts as success; -1003 is the signature failure code.
		assertTrue(new BillingResult(0, null).isSuccess());
		assertFalse(new BillingResult(-1003, null).isSuccess());
	}

	@Test
	public void responseCodesAndTheirDescriptions() {
		BillingHelper util = new BillingHelper();
		Bundle bundle = new Bundle();
		// A missing RESPONSE_CODE reads as 0, and a long is accepted. A String put under the same
		// key replaces the long and reads as -7.
		assertEquals(0, util.getResponseCode(bundle));
		bundle.putLong("RESPONSE_CODE", 7L);
		assertEquals(7, util.getResponseCode(bundle));
		bundle.putString("RESPONSE_CODE", "x");
		assertEquals(-7, util.getResponseCode(bundle));
		assertEquals(1, util.getResponseCode(new Intent().putExtra("RESPONSE_CODE", 1)));

		// Descriptions take the form "code:text". Code 9 is outside the known codes and gives
		// Unknown, while -1011 has its own text among the negative codes.
		assertEquals("0:OK", util.getResponseDescription(0));
		assertEquals("8:Item not owned", util.getResponseDescription(8));
		assertEquals("9:Unknown", util.getResponseDescription(9));
		assertEquals("-1003:Purchase signature verification failed", util.getResponseDescription(-1003));
		assertEquals("-1011:Unknown IAB Helper Error", util.getResponseDescription(-1011));
	}
}
