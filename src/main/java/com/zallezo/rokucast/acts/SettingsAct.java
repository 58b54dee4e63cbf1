/*
 * Runs the settings screen and the in-app billing built into it. onCreate wires each preference to
 * its listener and calls initBilling, which sets the signature key and binds the billing service.
 * BillingServiceConnection then marks setup done and reports through handleBillingResult. A
 * success starts an inventory query on a new thread, and its outcome comes back through
 * updateRadicalOwnership, which sets app.ready. Purchases go from purchaseRadical through
 * launchPurchaseFlow to the store's buy screen and return via onActivityResult. billingSetupDone
 * and billingDisposed gate the billing entry points, and onDestroy unbinds the service and
 * disposes billing.
 */
package com.zallezo.rokucast.acts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zallezo.rokucast.App;
import com.zallezo.rokucast.BillingHelper;
import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.R;
import com.zallezo.rokucast.acts.billing.BillingResult;
import com.zallezo.rokucast.acts.billing.Inventory;
import com.zallezo.rokucast.acts.billing.Purchase;
import com.zallezo.rokucast.acts.billing.Security;
import com.zallezo.rokucast.acts.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SettingsAct extends PreferenceActivity {
    private App app;

    /**
     * Set by BillingServiceConnection when the service is bound, and cleared on disconnect or in
     * disposeBilling.
     */
    IInAppBillingService billingService;
    BillingHelper billingHelper = new BillingHelper();
    private ServiceConnection billingConnection;
    /**
     * True only after the service accepted the support check; disposeBilling resets it.
     */
    boolean billingSetupDone = false;
    /**
     * Once disposeBilling sets it, it stays true, so later setup and billing calls are refused.
     */
    boolean billingDisposed = false;
    /**
     * Request code of the launched purchase flow, which handlePurchaseActivityResult matches
     * again.
     */
    private int requestCode;
    /**
     * Holds the item type given to launchPurchaseFlow and is used as the type of the Purchase
     * built from the returned data.
     */
    private String pendingProductId;
    /**
     * Key for signature checks, null until initBilling sets it from BillingHelper.
     */
    private String publicKey = null;

    // Pages through the owned purchases using the continuation token.
    private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        int r2 = 0;
        String token = null;
        // Remembers any rejected signature across pages. One bad signature turns an otherwise
        // successful query into -1003, while the valid purchases are still added.
        boolean sigFail = false;
        do {
            Bundle purchases = this.billingService.getPurchases(3, getApplicationContext().getPackageName(), itemType, token);
            int response = this.billingHelper.getResponseCode(purchases);
            // A nonzero store response ends the query at once with that code, and purchases from
            // earlier pages stay in inv.
            if (response != 0) {
                return response;
            }
            // A reply missing any of the three lists is reported as -1002.
            if (!purchases.containsKey("INAPP_PURCHASE_ITEM_LIST") || !purchases.containsKey("INAPP_PURCHASE_DATA_LIST") || !purchases.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return -1002;
            }
            ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            int i = 0;
            // The data and signature lists are read at the same index, so entry i of each
            // describes one purchase.
            while (i < purchaseDataList.size()) {
                String data = purchaseDataList.get(i);
                String sig = signatureList.get(i);
                // Only purchases whose signature verifies against publicKey enter the inventory.
                if (Security.verifyPurchase(this.publicKey, data, sig)) {
                    inv.addPurchase(new Purchase(itemType, data, sig));
                } else {
                    sigFail = true;
                }
                i++;
            }
            // An empty or missing token ends the loop; otherwise the next call passes it to fetch
            // the next page. Example: pages with 2 and 1 purchases, all verified, add three
            // purchases and return 0.
            token = purchases.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return sigFail ? -1003 : r2;
    }

    private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<>();
        // Starts from the owned SKUs and appends each extra SKU not already listed, so each is
        // requested once. Example: owned [a] and extra [a, b] request [a, b].
        skuList.addAll(inv.getOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask about, no service call is made and 0 is returned.
        if (skuList.size() == 0) {
            return 0;
        }
        Bundle b = new Bundle();
        b.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = this.billingService.getSkuDetails(3, getApplicationContext().getPackageName(), itemType, b);
        // Without DETAILS_LIST, the response code is returned if it is nonzero, and -1002 if it is
        // 0.
        if (!skuDetails.containsKey("DETAILS_LIST")) {
            int response = this.billingHelper.getResponseCode(skuDetails);
            return response != 0 ? response : -1002;
        }
        Iterator<String> details = skuDetails.getStringArrayList("DETAILS_LIST").iterator();
        while (details.hasNext()) {
            // Each entry is parsed by SkuDetails, and a JSONException propagates to
            // buildInventory.
            inv.addSkuDetails(new SkuDetails(itemType, details.next()));
        }
        return 0;
    }

    /**
     * Entry point for an inventory query; it passes null as the third list.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        return buildInventory(querySkuDetails, moreSkus, null);
    }

    /**
     * Returns an Inventory on every path: empty when billing is disposed or not ready, and partly
     * filled if a query fails. SKU details are queried only when requested and only after the
     * purchase query returned 0, and errors are logged rather than returned.
     */
    private Inventory buildInventory(boolean queryDetails, List<String> skus, List<String> oldSkus) {
        Inventory inv = new Inventory();
        if (!checkNotDisposed() || !isBillingReady()) {
            return inv;
        }
        try {
            int r = queryPurchases(inv, "inapp");
            if (r != 0 || !queryDetails) {
                return inv;
            }
            querySkuDetails("inapp", inv, skus);
            return inv;
        } catch (Exception e) {
            Log.e("ROKUCAST", "queryInventory ERROR: ", e);
            return inv;
        }
    }

    final void purchaseRadical() {
        // app.ready is true once the radical edition has been verified, and then no purchase flow
        // is started.
        if (this.app.ready) {
            Toast.makeText(this, R.string.already_own, 1).show();
        } else {
            // Request code 15068 must match the check in onActivityResult, and the developer
            // payload from BillingHelper.getPrimaryKey is compared again in
            // updateRadicalOwnership.
            launchPurchase(this, "radical_edition", 15068, BillingHelper.getPrimaryKey());
        }
    }

    private void launchPurchase(Activity act, String itemId, int requestCode, String developerPayload) {
        launchPurchaseFlow(act, itemId, "inapp", requestCode, developerPayload);
    }

    private void launchPurchaseFlow(Activity act, String itemId, String itemType, int requestCode, String developerPayload) {
        BillingResult result = null;
        if (!checkNotDisposed() || !isBillingReady()) {
            return;
        }
        try {
            // Asks the store for a buy intent for this item; a nonzero response is reported
            // through handlePurchaseResult without opening any screen.
            Bundle buyIntentBundle = this.billingService.getBuyIntent(3, getApplicationContext().getPackageName(), itemId, itemType, developerPayload);
            int response = this.billingHelper.getResponseCode(buyIntentBundle);
            if (response != 0) {
                handlePurchaseResult(new BillingResult(response, null), (Purchase) null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Both values are saved before the flow starts so the later result can be matched and
            // turned into a Purchase.
            this.requestCode = requestCode;
            this.pendingProductId = itemType;
            // The buy screen's result arrives later through onActivityResult with the same request
            // code.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
        } catch (IntentSender.SendIntentException e) {
            Log.e("ROKUCAST", "launchPurchaseFlow ERROR1: ", e);
            result = new BillingResult(-1004, null);
            handlePurchaseResult(result, (Purchase) null);
        } catch (RemoteException e2) {
            Log.e("ROKUCAST", "launchPurchaseFlow ERROR2: ", e2);
            result = new BillingResult(-1001, null);
            handlePurchaseResult(result, (Purchase) null);
        }
    }

    /**
     * Receives the setup outcome from BillingServiceConnection or bindBillingService. Success
     * reloads the inventory, and a failure only shows a toast.
     */
    void handleBillingResult(BillingResult result) {
        if (result.isSuccess()) {
            refreshAfterPurchase();
        } else {
            Toast.makeText(this, R.string.no_bill, 1).show();
        }
    }

    /**
     * Shows the no-ads message only for a successful radical_edition purchase, then reloads the
     * inventory in every case, so app.ready is recomputed from the store.
     */
    private void handlePurchaseResult(BillingResult result, Purchase purchase) {
        if (result.isSuccess() && purchase != null && purchase.getSku().equals("radical_edition")) {
            Toast.makeText(this, R.string.purch_no_ads, 1).show();
        }
        refreshAfterPurchase();
    }

    /**
     * Sets app.ready only when the radical_edition purchase belongs to this package, has purchase
     * state 0 and carries the expected developer payload. A failed result, a null inventory or no
     * such purchase clears app.ready. A purchase that is present but fails these checks leaves it
     * as it was.
     */
    void updateRadicalOwnership(BillingResult result, Inventory inventory) {
        if (result.isSuccess() && inventory != null && inventory.getPurchase("radical_edition") != null) {
            Purchase purchase = inventory.getPurchase("radical_edition");
            if (getPackageName().equals(purchase.getPackageName()) && "radical_edition".equals(purchase.getSku()) && purchase.getPurchaseState() == 0 && BillingHelper.getPrimaryKey().equals(purchase.getDeveloperPayload())) {
                this.app.ready = true;
                return;
            }
            return;
        }
        this.app.ready = false;
    }

    private void setPublicKey(String key) {
        this.publicKey = key;
    }

    /**
     * Each flag is handled in its own try block, so a failure in one kind of data is logged and
     * the other kinds are still cleared.
     */
    void clearBrowsingData(boolean clearCache, boolean clearHist, boolean clearCook, boolean clearForms, boolean clearPwd) {
        if (clearCache) {
            // The cache is cleared through the main activity's current tab, and passing true
            // includes disk files.
            try {
                ((App) getApplication()).mainActivity.currentTab.clearCache(true);
            } catch (Exception e) {
                Log.e("ROKUCAST", "SettingsAct.clearCache", e);
            }
        }
        if (clearHist) {
            try {
                ((App) getApplication()).mainActivity.currentTab.clearHistory();
                // Clears the history of every open tab, not only the current one.
                for (CastWebView tab : ((App) getApplication()).tabs) {
                    tab.clearHistory();
                }
                // Stored history is cleared after the tabs' navigation history.
                HistoryManager.getInstance().clearAll();
            } catch (Exception e) {
                Log.e("ROKUCAST", "SettingsAct.clearHistory", e);
            }
        }
        if (clearCook) {
            try {
                // Removes the cookies of every site, not only those of open tabs.
                CookieManager.getInstance().removeAllCookie();
            } catch (Exception e) {
                Log.e("ROKUCAST", "SettingsAct.clearCookies", e);
            }
        }
        if (clearForms) {
            try {
                WebViewDatabase.getInstance(this).clearFormData();
            } catch (Exception e) {
                Log.e("ROKUCAST", "SettingsAct.clearFormData", e);
            }
        }
        if (clearPwd) {
            try {
                WebViewDatabase.getInstance(this).clearUsernamePassword();
            } catch (Exception e) {
                Log.e("ROKUCAST", "SettingsAct.clearPassword", e);
            }
        }
    }

    /**
     * Returns false only when the request code differs from the one saved by launchPurchaseFlow.
     * Every other path consumes the result, even when billing is no longer usable.
     */
    private boolean handlePurchaseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (!checkNotDisposed() || !isBillingReady()) {
            return true;
        }
        // A missing result intent is reported as -1002.
        if (data == null) {
            handlePurchaseResult(new BillingResult(-1002, null), (Purchase) null);
            return true;
        }
        int responseCode = this.billingHelper.getResponseCode(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // resultCode -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. An OK result with a
        // nonzero response passes that response on, a cancel gives -1005, and any other code gives
        // -1006. Example: resultCode 0 yields -1005.
        if (resultCode != -1 || responseCode != 0) {
            handlePurchaseResult(resultCode == -1 ? new BillingResult(responseCode, null) : resultCode == 0 ? new BillingResult(-1005, null) : new BillingResult(-1006, null), (Purchase) null);
        } else if (purchaseData == null || dataSignature == null) {
            handlePurchaseResult(new BillingResult(-1008, null), (Purchase) null);
            return true;
        } else {
            try {
                Purchase purchase = new Purchase(this.pendingProductId, purchaseData, dataSignature);
                // A purchase whose signature fails still reaches handlePurchaseResult, but with
                // -1003 instead of 0.
                if (!Security.verifyPurchase(this.publicKey, purchaseData, dataSignature)) {
                    handlePurchaseResult(new BillingResult(-1003, null), purchase);
                    return true;
                }
                handlePurchaseResult(new BillingResult(0, null), purchase);
            } catch (JSONException e) {
                Log.e("ROKUCAST", "IAP handleActivityResult ERROR: ", e);
                handlePurchaseResult(new BillingResult(-1002, null), (Purchase) null);
                return true;
            }
        }
        return true;
    }

    /**
     * Sets the signature key first and then starts binding; setup finishes asynchronously in
     * BillingServiceConnection.
     */
    private void initBilling() {
        setPublicKey(this.billingHelper.getFullKey());
        bindBillingService();
    }

    private void startInventoryQuery(boolean queryDetails, List<String> moreSkus) {
        // The Handler is tied to the calling thread's looper and is given to the task, which runs
        // on a new thread.
        Handler reply = new Handler();
        if (checkNotDisposed() && isBillingReady()) {
            new Thread(new InventoryRefreshTask(this, queryDetails, moreSkus, reply)).start();
        }
    }

    /**
     * Shows the no-billing toast as a side effect whenever billing has been disposed.
     */
    private boolean checkNotDisposed() {
        if (this.billingDisposed) {
            Toast.makeText(this, R.string.no_bill, 1).show();
        }
        return !this.billingDisposed;
    }

    /**
     * Like checkNotDisposed, it shows the toast while setup is unfinished, which includes the time
     * before the service connects.
     */
    private boolean isBillingReady() {
        if (!this.billingSetupDone) {
            Toast.makeText(this, R.string.no_bill, 1).show();
        }
        return this.billingSetupDone;
    }

    /**
     * Unbinds only if a connection was created, then marks billing disposed for good, so
     * BillingServiceConnection ignores a late connect.
     */
    private void disposeBilling() {
        this.billingSetupDone = false;
        if (this.billingConnection != null) {
            getApplicationContext().unbindService(this.billingConnection);
        }
        this.billingDisposed = true;
        this.billingConnection = null;
        this.billingService = null;
    }

    private void reloadInventory() {
        startInventoryQuery(true, null);
    }

    /**
     * Successful setup and every purchase outcome end here, reloading owned purchases together
     * with SKU details.
     */
    private void refreshAfterPurchase() {
        reloadInventory();
    }

    /**
     * Builds the clear-data dialog with a null positive-button listener;
     * ClearDataDialogShowListener installs the real handler once the dialog is shown.
     */
    final void showClearDataDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.clear_data_lyt, null);
        CheckBox chkCache = (CheckBox) v.findViewById(R.id.chkCache);
        CheckBox chkHist = (CheckBox) v.findViewById(R.id.chkHistory);
        CheckBox chkCook = (CheckBox) v.findViewById(R.id.chkCookies);
        CheckBox chkForms = (CheckBox) v.findViewById(R.id.chkFormData);
        CheckBox chkPwd = (CheckBox) v.findViewById(R.id.chkPassword);
        AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton(R.string.clear_sel_data, null).setNegativeButton(android.R.string.cancel, null).setTitle(R.string.clear_data).setView(v).create();
        dialog.setOnShowListener(new ClearDataDialogShowListener(this, dialog, chkCache, chkHist, chkCook, chkForms, chkPwd));
        dialog.show();
    }

    private void bindBillingService() {
        // Binding is attempted only while billing is neither disposed nor set up, so a call after
        // setup does nothing.
        if (checkNotDisposed() && !this.billingSetupDone) {
            this.billingConnection = new BillingServiceConnection(this);
            // The intent is limited to the store's package. If no service answers it, setup fails
            // with response 3 through handleBillingResult.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            if (!getApplicationContext().getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                // Flag 1 is Context.BIND_AUTO_CREATE, and the connection callback completes setup
                // later.
                getApplicationContext().bindService(serviceIntent, this.billingConnection, 1);
            } else {
                handleBillingResult(new BillingResult(3, null));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only the purchase request code is handled, and other results are ignored.
        if (requestCode == 15068) {
            handlePurchaseActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (App) getApplication();
        initBilling();
        addPreferencesFromResource(R.xml.settings);
        // When billingHelper.isPreHoneycomb() is true, ZOOM_BTNS is removed from the
        // browse_settings group.
        if (this.billingHelper.isPreHoneycomb()) {
            ((PreferenceGroup) findPreference("browse_settings")).removePreference(findPreference("ZOOM_BTNS"));
        }
        // One ProtocolChangeListener serves both the start page and the new tab page.
        ProtocolChangeListener protocolListener = new ProtocolChangeListener(this);
        findPreference("START_PG").setOnPreferenceChangeListener(protocolListener);
        // Each summary shows the stored value, or the built-in default when nothing is stored.
        findPreference("START_PG").setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG", "http://mazwai.com/#/grid"));
        findPreference("NEW_TAB_PG").setOnPreferenceChangeListener(protocolListener);
        findPreference("NEW_TAB_PG").setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("NEW_TAB_PG", "http://www.google.com"));
        findPreference("RESTORE_TABS").setOnPreferenceChangeListener(new RestoreWarningListener(this));
        findPreference("ZOOM_OUT_LEVEL").setOnPreferenceChangeListener(new ZoomChangeListener(this));
        // Finds the stored level's index in zoomValues and shows the name at that index in
        // zoomNames, so the two arrays must stay aligned. Example: if MEDIUM is at index 1,
        // zoomNames[1] is shown. A stored value missing from zoomValues gives index -1, and the
        // array access then throws.
        findPreference("ZOOM_OUT_LEVEL").setSummary(getResources().getStringArray(R.array.zoomNames)[Arrays.asList(getResources().getStringArray(R.array.zoomValues)).indexOf(PreferenceManager.getDefaultSharedPreferences(this).getString("ZOOM_OUT_LEVEL", "MEDIUM"))]);
        findPreference("SAVE_FORM").setOnPreferenceChangeListener(new SaveFormListener(this));
        findPreference("SAVE_PWD").setOnPreferenceChangeListener(new SavePasswordListener(this));
        findPreference("CLEAR_ALL").setOnPreferenceClickListener(new ReloadClickListener2(this));
        findPreference("EULA").setOnPreferenceClickListener(new EulaClickListener(this));
        findPreference("ABOUT").setOnPreferenceClickListener(new AboutClickListener(this));
        findPreference("RADICAL").setOnPreferenceClickListener(new SettingsClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // Disposal unbinds the billing service so the connection does not outlive the activity.
        disposeBilling();
        super.onDestroy();
    }
}
