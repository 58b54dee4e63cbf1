/*
 * Sets up MainAct's billing service when the connection comes up. It stores the service interface,
 * calls a with 3, the package name and inapp, and reports the outcome to
 * MainAct.handleBillingResult as a BillingResult code. A nonzero response or a RemoteException
 * ends setup without setting billingReady, and a disconnect clears the stored service.
 */
package com.zallezo.rokucast.acts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.zallezo.rokucast.acts.billing.BillingResult;

// Callback for when a billing service connection has been made.
class BillingConnection implements ServiceConnection
{
    final MainAct activity;

	BillingConnection(MainAct act) { activity = act; }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
        // When billing is disabled the service is ignored, so billingService stays unset and no
        // result is reported.
        if (activity.billingDisabled)
        {
            return;
        }

        activity.billingService = IInAppBillingService.Stub.asInterface(service);
		String pkg = activity.getApplicationContext().getPackageName();

		try
		{
            int response = activity.billingService.a(3, pkg, "inapp");
            // Any nonzero response is passed on unchanged with no message, and billingReady stays
            // false.
            if (response != 0)
            {
                BillingResult res = new BillingResult(response, null);
                activity.handleBillingResult(res);
                return;
            }
			else
			{
                activity.billingReady = true;
			}
		}
		catch (RemoteException ex)
		{
            // A remote failure is reported with code -1001 before it is logged.
            BillingResult res = new BillingResult(-1001, null);
            activity.handleBillingResult(res);
			Log.e("ROKUCAST", "queryInventory ERROR: ", ex);
			return;
		}

        // Success, code 0, is also passed through handleBillingResult; this is how MainAct learns the
        // connection is ready.
        BillingResult res = new BillingResult(0, null);
        activity.handleBillingResult(res);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
        // Only the service reference is cleared here; billingReady is not reset.
        activity.billingService = null;
	}
}
