/*
 * Runnable that asks SettingsAct for the inventory of the given SKUs, with details when requested.
 * It posts the outcome to the given handler as a PurchaseResultRunnable. The query is made inside
 * run, so it blocks whichever thread runs it.
 */
package com.zallezo.rokucast.acts;

import android.os.Handler;

import com.zallezo.rokucast.acts.billing.BillingException;
import com.zallezo.rokucast.acts.billing.BillingResult;
import com.zallezo.rokucast.acts.billing.Inventory;

import java.util.List;

class InventoryRefreshTask implements Runnable {
	final SettingsAct settingsAct;
	final boolean details;
	final List skus;
	final Handler handler;
	
	InventoryRefreshTask(SettingsAct settingsAct, boolean details, List skus, Handler handler) {
		this.settingsAct = settingsAct;
		this.details = details;
		this.skus = skus;
		this.handler = handler;
	}
    @Override
    public void run() {
        final BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        Inventory inventory;
			try {
				inventory = settingsAct.queryInventory(details, skus);
			} catch (BillingException ex) {
				ex.getResult();
				throw null;
			}
        // Nothing is posted once settingsAct has disposed billing.
        if(!settingsAct.billingDisposed)
        	handler.post(new PurchaseResultRunnable(this, result, inventory));
    }

}
