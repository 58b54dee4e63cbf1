package com.zallezo.rokucast.acts;

import com.zallezo.rokucast.acts.billing.BillingResult;
import com.zallezo.rokucast.acts.billing.Inventory;

/**
 * Posted by RefreshInventoryTask so the result and inventory reach MainAct.handlePremiumState on the
 * handler's thread.
 */
class PostResultRunnable implements Runnable
{
    final RefreshInventoryTask owner;
    final BillingResult result;
    final Inventory inventory;

    PostResultRunnable(RefreshInventoryTask own, BillingResult res, Inventory inv)
	{
		owner = own;
		result = res;
		inventory = inv;
	}

    @Override
    public void run()
    {
        owner.activity.handlePremiumState(result, inventory);
    }
}
