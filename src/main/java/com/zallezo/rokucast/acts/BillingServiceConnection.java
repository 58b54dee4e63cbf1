/*
 * Completes billing setup once the system binds the billing service. It stores the service
 * interface on the settings activity, checks support through the service, sets billingSetupDone on
 * success and reports the outcome through handleBillingResult.
 */
package com.zallezo.rokucast.acts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.zallezo.rokucast.acts.billing.BillingResult;

class BillingServiceConnection implements ServiceConnection {
    final SettingsAct settings;

    BillingServiceConnection(SettingsAct settings) {
        this.settings = settings;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A connection that arrives after disposeBilling is ignored, and no result is reported for
        // it.
        if (!settings.billingDisposed) {
            settings.billingService = IInAppBillingService.Stub.asInterface(service);
            String packageName = settings.getApplicationContext().getPackageName();
            try {
                // A nonzero response is passed on as the failure code and leaves billingSetupDone
                // false.
                int response = settings.billingService.a(3, packageName, "inapp");
                if (response != 0) {
                    settings.handleBillingResult(new BillingResult(response, null));
                    return;
                } else {
                    settings.billingSetupDone = true;
                }
            } catch (RemoteException e) {
                // A remote failure is reported with -1001.
                settings.handleBillingResult(new BillingResult(-1001, null));
                Log.e("ROKUCAST", "queryInventory ERROR: ", e);
                return;
            }
            // Success makes handleBillingResult reload the inventory, which isBillingReady now
            // allows.
            settings.handleBillingResult(new BillingResult(0, null));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        settings.billingService = null;
    }
}
