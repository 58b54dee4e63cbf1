/*
 * Robolectric tests of the ad box, the interstitial timing and the purchase flow in MainAct and
 * SettingsAct, driven through a Store that subclasses BillingStandIn. Each test installs a Store,
 * launches MainAct and waits on the Store's purchase-query count, since the app checks ownership
 * in the background. Every purchase path tried here ends with the app still unpaid and the ad box
 * still shown.
 */
package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.zallezo.rokucast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Ads and the purchase, through the ad and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {
	/**
	 * Purchase JSON for the product the Store offers, with an empty developer payload.
	 */
	static final String PURCHASE = "{\"packageName\":\"com.zallezo.rokucast\",\"productId\":\"radical_edition\",\"purchaseState\":0,\"developerPayload\":\"\"}";

	/** The billing stand-in as the store's purchase screen would drive it: a buy request gets a buy intent. */
	static class Store extends BillingStandIn {
		/**
		 * Records the SKU of every buy request, in order.
		 */
		final List<String> buys = new ArrayList<String>();
		/**
		 * Counts inventory queries; tests wait on it to know when a purchase check has run.
		 */
		int queries;
		/**
		 * While false, buy requests get the base class's answer; when true, they get a buy intent,
		 * as a store's purchase screen would.
		 */
		boolean buyScreen;

		Store() {
			super("radical_edition");
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			buys.add(sku);
			if (!buyScreen) {
				return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
			}
			Bundle reply = new Bundle();
			// The buy intent is an immutable PendingIntent for the billing purchase action.
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(Host.context(), 0,
					new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
			return reply;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			queries++;
			return super.getPurchases(apiVersion, packageName, type, token);
		}
	}

	/**
	 * Accepts the EULA, installs the store and launches MainAct, then waits for the first purchase
	 * query so that ownership has been checked before the test acts.
	 */
	private MainAct startWith(Store store) throws Exception {
		Host.eulaAccepted();
		Host.installBilling(store);
		MainAct act = Host.launch(null).get();
		Host.waitFor(() -> store.queries == 1);
		return act;
	}

	@Test
	public void adBoxOffersThePurchaseAndInterstitialsShowEveryTwelfthLoad() throws Exception {
		Store store = new Store();
		MainAct act = startWith(store);
		assertEquals(View.VISIBLE, act.findViewById(R.id.adBox).getVisibility());
		TextView offer = (TextView) act.findViewById(R.id.adMsgBtn);
		assertEquals(act.getString(R.string.remove_ads), offer.getText().toString());
		offer.performClick();
		assertEquals("radical_edition", store.buys.get(0));
		// The click leads to a second query. No purchase exists, so the app stays not ready.
		Host.waitFor(() -> store.queries == 2);
		assertFalse(act.app.ready);

		// Loads are numbered from 2, after the page loaded at launch. The interstitial is loaded
		// from load 10 on but is not shown until load 12.
		for (int load = 2; load <= 11; load++) {
			act.currentTab.loadUrl("http://page.example/" + load);
			assertEquals(load >= 10, act.interstitialAd != null && act.interstitialAd.isLoaded());
		}
		assertFalse(act.adShown);
		act.currentTab.loadUrl("http://page.example/12");
		assertTrue(act.adShown);
	}

	@Test
	public void purchaseResultsKeepTheAppUnpaid() throws Exception {
		Store store = new Store();
		store.buyScreen = true;
		MainAct act = startWith(store);
		act.doTool(act.findViewById(R.id.adMsgBtn));
		assertEquals(1, store.buys.size());

		// Well-formed purchase data with a signature that the app's key did not make, so
		// verification refuses it.
		Intent bad = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// Four purchase results: a bad signature, a success with no data, a cancel, and an error
		// code. The test waits for the fifth query before checking that none of them made the app
		// paid.
		act.onActivityResult(15075, Activity.RESULT_OK, bad);
		act.onActivityResult(15075, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		act.onActivityResult(15075, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		act.onActivityResult(15075, 7, new Intent().putExtra("RESPONSE_CODE", 6));
		Host.waitFor(() -> store.queries == 5);
		assertFalse(ShadowToast.showedToast(act.getString(R.string.purch_no_ads)));
		assertFalse(act.app.ready);
		assertEquals(View.VISIBLE, act.findViewById(R.id.adBox).getVisibility());
	}

	@Test
	public void aPurchaseWithoutTheAppsSignatureIsRefused() throws Exception {
		Store store = new Store();
		// The store already holds the badly signed purchase when the app starts, so the startup
		// query finds it and refuses it.
		store.addPurchase("radical_edition", PURCHASE, "c2lnbmF0dXJl");
		MainAct act = startWith(store);
		Host.idle();
		assertFalse(act.app.ready);
		assertEquals(View.VISIBLE, act.findViewById(R.id.adBox).getVisibility());

		Host.pickMenu(act, R.id.mnuSettings);
		// SettingsAct is built from the intent that the settings menu started. Its start runs the
		// second query, and the buy click leads to the third.
		SettingsAct settings = Robolectric.buildActivity(SettingsAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
		Host.waitFor(() -> store.queries == 2);
		Preference buy = settings.findPreference("RADICAL");
		buy.getOnPreferenceClickListener().onPreferenceClick(buy);
		assertEquals(1, store.buys.size());
		Host.waitFor(() -> store.queries == 3);
		assertFalse(act.app.ready);
	}

	@Test
	public void withoutABillingServiceTheAppSaysSoAndGoesOn() throws Exception {
		// No billing service is installed here, so the app shows a toast saying so and browsing
		// still works.
		Host.eulaAccepted();
		MainAct act = Host.launch(null).get();
		assertTrue(ShadowToast.showedToast(act.getString(R.string.no_bill)));
		act.currentTab.loadUrl("http://page.example/");
		assertEquals("http://page.example/", shadowOf(act.currentTab).getLastLoadedUrl());
	}
}
