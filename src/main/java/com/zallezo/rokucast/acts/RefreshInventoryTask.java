/*
 * Queries inventory through MainAct.queryInventory, then posts a PostResultRunnable to the given
 * handler so that MainAct.handlePremiumState runs on that handler's thread.
 */
package com.zallezo.rokucast.acts;

import android.os.Handler;

import com.zallezo.rokucast.acts.billing.BillingException;
import com.zallezo.rokucast.acts.billing.BillingResult;
import com.zallezo.rokucast.acts.billing.Inventory;

import java.util.List;

class RefreshInventoryTask implements Runnable
{
    final MainAct activity;
    final boolean forceReload;
    final List skus;
    final Handler handler;

    RefreshInventoryTask(MainAct act, boolean force, List lst, Handler hnd)
    {
        activity = act;
        forceReload = force;
        skus = lst;
        handler = hnd;
    }

	@Override
	public void run()
	{
		// The posted result is always code 0 with this message; a failed query never reaches the
		// handler.
		BillingResult res = new BillingResult(0, "Inventory refresh successful.");
		Inventory inv = null;

		try
		{
			inv = activity.queryInventory(forceReload, skus);
		}
        catch (BillingException ex)
        {
            // A BillingException ends the run with a NullPointerException, so nothing is posted.
            ex.getResult();
            throw new NullPointerException();
        }

		// Nothing is posted once billing has been disabled, even after a successful query.
		if (!activity.billingDisabled)
        {
			handler.post(new PostResultRunnable(this, res, inv));
		}
	}
}
