/*
 * Carries a billing result and an inventory from an InventoryRefreshTask. When run, it passes both
 * to the task's settings activity, whose updateRadicalOwnership sets or clears app.ready.
 */
package com.zallezo.rokucast.acts;

import com.zallezo.rokucast.acts.billing.BillingResult;
import com.zallezo.rokucast.acts.billing.Inventory;

class PurchaseResultRunnable implements Runnable {
    final InventoryRefreshTask task;
    final BillingResult result;
    final Inventory inventory;

    PurchaseResultRunnable(InventoryRefreshTask task, BillingResult result, Inventory inventory) {
        this.task = task;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        task.settingsAct.updateRadicalOwnership(result, inventory);
    }
}
