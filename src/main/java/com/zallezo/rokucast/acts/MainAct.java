/*
 * Drives a tabbed WebView browser that offers video found in pages for casting to RokuDevice
 * entries discovered on the local network, with bookmarks, interstitial ads and an in-app purchase
 * that removes them. One CastWebView is the current tab, shown in webFrame and marked with id
 * 3201; the others wait in the tabs list, and all their addresses are saved to preferences on
 * pause and restored on create. Bookmark storage runs in AsyncTasks that end by reloading the
 * bookmarks list. Billing binds in onCreate and refreshes inventory on a worker thread, and
 * handlePremiumState sets app.ready, which gates ads and changes the cast request.
 */
package com.zallezo.rokucast.acts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.vending.billing.IInAppBillingService;
import com.zallezo.rokucast.App;
import com.zallezo.rokucast.BillingHelper;
import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.ListItem;
import com.zallezo.rokucast.R;
import com.zallezo.rokucast.RokuDevice;
import com.zallezo.rokucast.RokuFinder;
import com.zallezo.rokucast.acts.billing.BillingResult;
import com.zallezo.rokucast.acts.billing.Inventory;
import com.zallezo.rokucast.acts.billing.Purchase;
import com.zallezo.rokucast.acts.billing.Security;
import com.zallezo.rokucast.acts.billing.SkuDetails;
import com.zallezo.rokucast.db.DbBookmark;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

/**
 * Stores itself in app.mainActivity from onCreate until onDestroy, so other classes reach it
 * through that field and the public methods below.
 */
public class MainAct extends Activity {

	/**
	 * Request code that onActivityResult matches in order to load the returned HIST_URL in the
	 * current tab.
	 */
	static final int ACTIVITY_HISTORY = 15074;
	/**
	 * Request code passed by purchaseRemoveAds; launchPurchaseFlow copies it into
	 * purchaseRequestCode so the result can be matched.
	 */
	private static final int ACTIVITY_PURCHASE = 15075;

	/**
	 * Shared application object; this activity reads app.devices, app.ready and app.deviceAdapter
	 * through it.
	 */
	public App app;

	/**
	 * The visible tab. It sits in webFrame, is kept out of tabs, and carries id 3201 while it is
	 * current.
	 */
	public CastWebView currentTab;
	/**
	 * Background tabs only; the current tab moves in and out of this list on switches. The same
	 * list object is handed to app.tabs and to the tab adapter, so each change is followed by
	 * tabAdapter.notifyDataSetChanged.
	 */
	private List<CastWebView> tabs = new ArrayList<CastWebView>();
	/**
	 * Refilled only on the UI thread by GetBookmarksTask.onPostExecute; the bookmark adapter and
	 * isBookmarked read it.
	 */
	List<ListItem> bookmarks = new ArrayList<ListItem>();

	View webPane, bookmarkPane, tabPane;
	private ViewGroup webFrame;
	private ViewGroup videoFrame;
	private View anchorView;

	private ProgressBar progressBar;
	private AutoCompleteTextView addressBar;
	View backButton, forwardButton;
	View refreshButton, optionButton;

	private PageListAdapter bookmarkAdapter;
	private TabAdapter tabAdapter;
	private BookmarkAdapter dropAdapter;

	private ListView bookmarkList;
	private ListView tabList;

	private View adBox;
	private TextView adMessage;

	private PopupMenu optionsMenu;

	/**
	 * Position of the long-pressed tab row, taken from the row's tag in onCreateContextMenu and
	 * read by the tab items in onContextItemSelected.
	 */
	private int contextTabIndex;
	BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);

	private View fullView;
	private WebChromeClient.CustomViewCallback fullViewCallback;

	/**
	 * Address and page title to cast, set by showCastDialog and read by CastTask when it builds
	 * the launch request.
	 */
	String castUrl, castTitle;
	/**
	 * Image address from the last image long-press, read by the view-image menu items.
	 */
	private String contextImage;
	/**
	 * Link from the last link long-press or from showBookmarkMenu; the copy, open and bookmark
	 * actions read it.
	 */
	public String contextLink;
	public float lastX, lastY;
	/**
	 * Bookmark whose menu was opened through the anchor view; mnuAddBkDrop copies it into a new
	 * bookmark.
	 */
	private ListItem pendingBookmark;

	InterstitialAd interstitialAd;
	/**
	 * Both are reset to false by each loadInterstitialAd call.
	 */
	boolean adLoadFailed, adShown;

	/**
	 * Request code of the purchase in flight; handlePurchaseActivityResult ignores results with
	 * any other code. It is 0 until a purchase is launched.
	 */
	private int purchaseRequestCode;
	/**
	 * Item type of the pending purchase, used to build the Purchase from the result data.
	 */
	private String purchaseItemType;
	IInAppBillingService billingService;
	private ServiceConnection billingConnection;
	BillingHelper util = new BillingHelper();
	private Purchase radicalPurchase;
	/**
	 * Checked before each billing call; while false, every guarded call shows the no-billing toast
	 * and does nothing.
	 */
	boolean billingReady = false;
	/**
	 * True between onStart and onStop.
	 */
	public boolean started;
	/**
	 * bookmarksVisible and tabsVisible record which overlay pane is open so restorePanes can show
	 * it again; exitPending arms the press-back-again exit; billingDisabled becomes true once
	 * unbindBillingService runs.
	 */
	boolean bookmarksVisible, tabsVisible, exitPending, billingDisabled = false;

	/**
	 * Key handed to Security.verifyPurchase for every purchase signature check; initAdBox sets it
	 * before billing is bound.
	 */
	private String publicKey = null;

	/**
	 * Wires search, Enter key and focus handling plus drop-down suggestions. dropAdapter must
	 * already exist, which is why initViews runs initWebPane first. The anchor view is registered
	 * so showBookmarkMenu can open the drop-down context menu on it.
	 */
	private void setupAddressBar() {

		addressBar.setOnEditorActionListener(new SearchActionListener(this));
		addressBar.setOnKeyListener(new EnterKeyListener(this));
		addressBar.setOnFocusChangeListener(new AddressBarFocusListener(this));

		addressBar.setAdapter(dropAdapter);

		registerForContextMenu(anchorView);
	}

	/**
	 * The empty views show the status text while a list has no rows, and GetBookmarksTask starts
	 * the first bookmark load. The tab adapter is built after initWebPane has restored the saved
	 * tabs, so it sees them from its first draw.
	 */
	private void setupBookmarkAndTabLists() {

		bookmarkAdapter = new PageListAdapter(this, R.layout.bkmark_list_itm, bookmarks);
		bookmarkList = (ListView) findViewById(R.id.bList);
		bookmarkList.setEmptyView(findViewById(R.id.bkStatus));
		bookmarkList.setAdapter(bookmarkAdapter);

		bookmarkList.setOnItemClickListener(new HistoryItemClickListener2(this));

		registerForContextMenu(bookmarkList);
		new GetBookmarksTask().execute();

		tabList = (ListView) findViewById(R.id.tList);
		tabList.setEmptyView(findViewById(R.id.tbStatus));

		tabAdapter = new TabAdapter(this, R.layout.tab_list_itm, tabs);
		tabList.setAdapter(tabAdapter);
	}

	/**
	 * updateDeviceMenuTitle relies on the device entry being item index 3 of opt_menu.
	 */
	private void setupOptionsMenu() {

		optionsMenu = new PopupMenu(this, anchorView);
		optionsMenu.getMenuInflater().inflate(R.menu.opt_menu, optionsMenu.getMenu());
		optionsMenu.setOnMenuItemClickListener(new MainMenuListener(this));
	}

	/**
	 * Creates the current tab and loads either the first saved address or the start page, then
	 * restores the other saved tabs. Any exception is logged and the rest of this setup is
	 * skipped.
	 */
	private void initWebPane() {

		try {

			dropAdapter = new BookmarkAdapter(this, R.layout.drop_list_itm, new ArrayList<ListItem>());
			// Loads stored history before the first page load.
			HistoryManager.getInstance().load(this);

			// Opens the favicon store in a private app directory so pages can report favicons.
			WebIconDatabase.getInstance().open(this.getDir("favicon", Context.MODE_PRIVATE).getPath());

			// app.tabs and this activity share one list, so tabs added later are seen there too.
			app.tabs = tabs;
			currentTab = new CastWebView(this);
			currentTab.setId(3201);
			currentTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// With RESTORE_TABS on, entry 0 of SAVED_TABS goes to the current tab and entries 1
			// onward become background tabs; with nothing saved, savedTabUrl falls back to the
			// home page.
			final boolean restore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RESTORE_TABS", true);
			if (restore) {
				currentTab.loadUrl(savedTabUrl(0));
				restoreSavedTabs();

			} else {
				final String startPage = PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG", "http://mazwai.com/#/grid");
				currentTab.loadUrl(startPage);
			}

			registerForContextMenu(currentTab);
			// Pushes the initial address, favicon, progress and nav button state into the toolbar.
			onPageUpdated(currentTab.getId(), currentTab.getUrl());
			webFrame.addView(currentTab);

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.initWebPad", e);
		}
	}

	/**
	 * Listens for connectivity changes for the life of the activity; onDestroy unregisters it.
	 */
	private void registerConnectivityReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * True when Wi-Fi is connected, or when CAST_MOBILE allows any connection. On mobile data with
	 * CAST_MOBILE false the result is false, so discovery is skipped and the device list is
	 * cleared.
	 */
	private boolean isNetworkConnected() {

		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return (ni != null && ni.isConnected()) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CAST_MOBILE", false);
	}

	/**
	 * Refreshes owned purchases and their SKU details, asking for no extra SKUs.
	 */
	private void queryInventoryAsync() {

		queryInventoryInBackground(true, null);
	}

	private void refreshPurchaseState() {

		queryInventoryAsync();
	}

	/**
	 * Shows the count of app.devices in the device entry's title and refreshes the device list
	 * adapter if one exists.
	 */
	private void updateDeviceMenuTitle() {

		MenuItem item = optionsMenu.getMenu().getItem(3);
		item.setTitle(getString(R.string.roku_devices_menu, app.devices.size()));

		if (app.deviceAdapter != null) {
			app.deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Re-creates background tabs from SAVED_TABS, which saveOpenTabs joins with the "|*|"
	 * separator. For "a|*|b|*|c" tabs b and c are created in that order; a single address creates
	 * none.
	 */
	private void restoreSavedTabs() {

		final String s = PreferenceManager.getDefaultSharedPreferences(this).getString("SAVED_TABS", getHomePage());
		final String[] urls = s.split("\\|\\*\\|");

		// The first saved address belongs to the current tab
		if (urls.length > 1) {

			for (int i = 1; i < urls.length; i++) {
				restoreTab(urls[i]);
			}
		}
	}

	/**
	 * Writes the current tab's address followed by each background tab's address, joined by "|*|".
	 * Tabs with no address are skipped, and when the current tab has none nothing is written, so
	 * the earlier list stays. commit writes before this returns, which matters since onPause calls
	 * it.
	 */
	private void saveOpenTabs() {

		if (currentTab.getUrl() != null) {

			String s = currentTab.getUrl();
			for (CastWebView tab : tabs) {

				if (tab.getUrl() != null) {
					s += ("|*|" + tab.getUrl());
				}
			}
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SAVED_TABS", s).commit();
		}
	}

	/**
	 * The verification key is set before binding so purchase checks started by the bind find it in
	 * place.
	 */
	private void initAdBox() {

		adBox = findViewById(R.id.adBox);
		adMessage = (TextView) findViewById(R.id.adMsgBtn);
		setPublicKey(util.getFullKey());
		bindBillingService();
	}

	/**
	 * Asks before wiping every bookmark; only the yes button acts.
	 */
	private void confirmDeleteAllBookmarks() {

		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.yes, new BookmarkReloadClick(this))
				.setNegativeButton(R.string.no, null)
				.setTitle(R.string.delete_all_bk)
				.setMessage(R.string.you_sure)
				.show();
	}

	/**
	 * Shows the interstitial only once it has loaded; calls before that, or with no ad object, do
	 * nothing.
	 */
	private void showInterstitialAd() {

		if ((interstitialAd != null) && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Binds the in-app billing service unless billing is disabled or already ready. The bind
	 * intent is limited to the store package; when no service resolves, a failing BillingResult
	 * goes to handleBillingResult, which shows the no-billing toast.
	 */
	private void bindBillingService() {

		if (!checkBillingAvailable()) {
			return;
		}

		if (!billingReady) {

			billingConnection = new BillingConnection(this);

			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");

			List<ResolveInfo> services = getApplicationContext().getPackageManager().queryIntentServices(intent, 0);
			if (!services.isEmpty()) {
				getApplicationContext().bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
			} else {
				handleBillingResult(new BillingResult(3, null));
			}
		}
	}

	/**
	 * Reads all owned purchases of one item type page by page, following INAPP_CONTINUATION_TOKEN
	 * until it is null or empty. A non-zero response or a missing list key stops at once with that
	 * code or -1002. A bad signature drops that purchase without stopping the loop, and -1003 is
	 * returned after all pages: three purchases with one bad signature leave two in the inventory
	 * and return -1003.
	 */
	private int collectPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {

		String continuationToken = null;
		boolean invalid = false;

		do {

			// API version 3; the token is null on the first call.
			Bundle ownedItems = billingService.getPurchases(3, getApplicationContext().getPackageName(), itemType, continuationToken);

			int response = util.getResponseCode(ownedItems);
			if (response != 0) {
				return response;
			}

			if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
					|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				return -1002;
			}

			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			// The data and signature lists are parallel: entry i of one signs entry i of the
			// other.
			for (int i = 0; i < purchaseDataList.size(); ++i) {

				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				boolean valid = Security.verifyPurchase(publicKey, purchaseData, signature);

				if (valid) {
					inventory.addPurchase(new Purchase(itemType, purchaseData, signature));

				}	else {
					invalid = true;
				}
			}

			continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

		} while (!TextUtils.isEmpty(continuationToken));

		return invalid ? -1003 : 0;
	}

	/**
	 * Fetches SKU details for the owned SKUs plus any extra ones, skipping duplicates: owned A
	 * with extras A and B queries A and B. With nothing to ask about it returns 0 without calling
	 * the service.
	 */
	private int queryPurchaseDetails(String itemType, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {

		List<String> skuList = new ArrayList<String>();
		skuList.addAll(inventory.getOwnedSkus(itemType));
		if (moreSkus != null) {

			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}

		if (skuList.size() == 0) {
			return 0;
		}

		Bundle queryBundle = new Bundle();
		// The cast holds because skuList was created as an ArrayList, the type putStringArrayList
		// takes.
		queryBundle.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList);

		Bundle skuDetails = billingService.getSkuDetails(3, getApplicationContext().getPackageName(), itemType, queryBundle);
		// A reply without DETAILS_LIST returns its response code, or -1002 when that code is 0, so
		// the caller still sees a failure.
		if (!skuDetails.containsKey("DETAILS_LIST")) {

			int response = util.getResponseCode(skuDetails);
			if (response != 0) {
				return response;
			}
			return -1002;
		}

		ArrayList<String> rawDetails = skuDetails.getStringArrayList("DETAILS_LIST");
		for (String details : rawDetails) {
			inventory.addSkuDetails(new SkuDetails(itemType, details));
		}

		return 0;
	}

	/**
	 * Queries the inapp type with no subscription SKUs; it makes binder calls to the billing
	 * service and waits for their replies.
	 */
	Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {

		return queryInventoryWithSkus(querySkuDetails, moreSkus, null);
	}

	/**
	 * Returns an Inventory in every case: empty when billing is unavailable, partly filled when a
	 * step fails. The codes from collectPurchases and queryPurchaseDetails only decide whether to
	 * stop early, and exceptions are logged; none of them reaches the caller.
	 */
	private Inventory queryInventoryWithSkus(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {

		final String itemType = "inapp";
		final Inventory inventory = new Inventory();

		if (!checkBillingAvailable() || !isBillingReady()) {
			return inventory;
		}

		try {

			// When reading purchases fails, SKU details are not queried, but valid purchases
			// already added stay in the inventory.
			int response = collectPurchases(inventory, itemType);
			if (response != 0) {
				return inventory;
			}

			if (querySkuDetails) {

				response = queryPurchaseDetails(itemType, inventory, moreItemSkus);
				if (response != 0) {
					return inventory;
				}
			}

		} catch (Exception e) {
			Log.e("ROKUCAST", "queryInventory ERROR: ", e);
		}

		return inventory;
	}

	/**
	 * extraData travels as the developer payload of the purchase.
	 */
	private void launchInAppPurchase(Activity act, String sku, int requestCode, String extraData) {

		launchPurchaseFlow(act, sku, "inapp", requestCode, extraData);
	}

	/**
	 * Asks the billing service for a buy intent and starts it for a result. requestCode and
	 * itemType are saved just before the launch so handlePurchaseActivityResult can match the
	 * reply and rebuild the Purchase. Each failure before launch goes to handlePurchaseOutcome,
	 * which still refreshes the inventory.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, String extraData) {

		if (!checkBillingAvailable() || !isBillingReady()) {
			return;
		}

		String developerPayload = extraData;

		try {

			Bundle buyIntentBundle = billingService.getBuyIntent(3, getApplicationContext().getPackageName(), sku, itemType, developerPayload);

			int response = util.getResponseCode(buyIntentBundle);
			if (response != 0) {

				handlePurchaseOutcome(new BillingResult(response, null), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			purchaseRequestCode = requestCode;
			purchaseItemType = itemType;

			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

		} catch (IntentSender.SendIntentException e) {

			Log.e("ROKUCAST", "launchPurchaseFlow ERROR1: ", e);
			handlePurchaseOutcome(new BillingResult(-1004, null), null);

		} catch (RemoteException e) {

			Log.e("ROKUCAST", "launchPurchaseFlow ERROR2: ", e);
			handlePurchaseOutcome(new BillingResult(-1001, null), null);
		}
	}

	/**
	 * Takes an address from a VIEW intent's data or a SEND intent's EXTRA_TEXT and opens it after
	 * normalizeUrl; other intents, and intents without that data, do nothing. Called from onCreate
	 * and onNewIntent.
	 */
	private void handleIncomingIntent(Intent intent) {

		try {

			String data = null;
			if (Intent.ACTION_VIEW.equals(intent.getAction()) && (intent.getData() != null)) {
				data = intent.getData().toString();

			} else if (Intent.ACTION_SEND.equals(intent.getAction()) &&
					(intent.getExtras() != null) &&
					(intent.getExtras().getString(Intent.EXTRA_TEXT) != null)) {

				data = intent.getExtras().getString(Intent.EXTRA_TEXT);
			}

			if (data != null) {
				openUrl(normalizeUrl(data));
			}

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.onCreate.getIntent", e);
		}
	}

	/**
	 * Puts the page icon, or the default favicon when none is given, at the left of the address
	 * bar. Bounds are set in dp: at density 2.0 the icon spans x from -4 to 32 and y from 0 to 36
	 * pixels.
	 */
	private void setFavicon(Bitmap icon) {

		Drawable d = null;

		if (icon == null) {
			d = getResources().getDrawable(R.drawable.favicon);
		} else {
			d = new BitmapDrawable(getResources(), icon);
		}

		d.setBounds(-4, 0, (int) (16 * getResources().getDisplayMetrics().density), (int) (18 * getResources().getDisplayMetrics().density));
		addressBar.setCompoundDrawables(d, null, null, null);
	}

	/**
	 * Hides the soft keyboard attached to the window that holds hostView.
	 */
	void hideKeyboard(View hostView) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(hostView.getWindowToken(), 0);
	}

	/**
	 * Gives the current page's favicon to bookmarks with the same address (ignoring case) and no
	 * icon file name in their description, then stores it through UpdateBookmarkIconTask.
	 * Bookmarks with a saved icon file are left alone. The adapter is refreshed once, and only
	 * when something changed.
	 */
	private void updateBookmarkFavicons(WebView wv) {

		boolean anyUpdated = false;
		for (ListItem bookmark : bookmarks) {

			if ((bookmark.getDescription() == null) && (wv.getFavicon() != null) && bookmark.getAddress().equalsIgnoreCase(wv.getUrl())) {

				bookmark.setIcon(wv.getFavicon());
				anyUpdated = true;
				new UpdateBookmarkIconTask().execute(bookmark);
			}
		}

		if (anyUpdated) {
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the typed text, turns it into an address with normalizeUrl, loads it in the current
	 * tab and hides the keyboard.
	 */
	void loadTypedUrl(TextView view) {

		final String url = view.getText().toString();
		currentTab.loadUrl(normalizeUrl(url));
		hideKeyboard(view);
	}

	/**
	 * A successful result triggers an inventory refresh; any other result shows the no-billing
	 * toast.
	 */
	void handleBillingResult(BillingResult result) {

		if (result.isSuccess()) {
			refreshPurchaseState();
			return;
		}

		Toast.makeText(this, R.string.no_bill, Toast.LENGTH_LONG).show();
	}

	/**
	 * Toasts only for a successful radical_edition purchase, then refreshes the inventory in every
	 * case, so premium state is decided from the service's records rather than from this result.
	 */
	private void handlePurchaseOutcome(BillingResult result, Purchase info) {

		if (result.isSuccess() && (info != null) && info.getSku().equals("radical_edition")) {
			Toast.makeText(this, R.string.purch_no_ads, Toast.LENGTH_LONG).show();
		}

		refreshPurchaseState();
	}

	/**
	 * A failed query or a missing radical_edition purchase clears app.ready and shows the ad box.
	 * A purchase counts only if its package, SKU, purchase state 0 and developer payload all
	 * match; the payload must equal the key purchaseRemoveAds sent. A purchase that fails these
	 * checks leaves app.ready and the ad box as they were.
	 */
	void handlePremiumState(BillingResult result, Inventory inventory) {

		if (!result.isSuccess() || (inventory == null) || (inventory.getPurchase("radical_edition") == null)) {

			app.ready = false;
			updateAdVisibility();
			return;
		}

		radicalPurchase = inventory.getPurchase("radical_edition");

		boolean validPurchase = (getPackageName().equals(radicalPurchase.getPackageName()) &&
				"radical_edition".equals(radicalPurchase.getSku()) &&
				(radicalPurchase.getPurchaseState() == 0) &&
				BillingHelper.getPrimaryKey().equals(radicalPurchase.getDeveloperPayload()));

		if (validPurchase) {
			app.ready = true;
			adBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false only when the request code is not the pending purchase's; other paths consume
	 * the result. Missing data gives -1002, missing purchase data or signature -1008, a bad
	 * signature -1003, a cancelled screen -1005, any other non-OK result -1006, and an OK result
	 * with a non-zero response passes that response on.
	 */
	private boolean handlePurchaseActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode != purchaseRequestCode) {
			return false;
		}

		if (!checkBillingAvailable() || !isBillingReady()) {
			return true;
		}

		if (data == null) {
			handlePurchaseOutcome(new BillingResult(-1002, null), null);
			return true;
		}

		int responseCode = util.getResponseCode(data);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (resultCode == RESULT_OK && responseCode == 0) {

			if ((purchaseData == null) || (dataSignature == null)) {
				handlePurchaseOutcome(new BillingResult(-1008, null), null);
				return true;
			}

			Purchase purchase = null;
			try {
				// The Purchase is built before verification so a failed check can still report
				// which purchase it was.
				purchase = new Purchase(purchaseItemType, purchaseData, dataSignature);

				if (!Security.verifyPurchase(publicKey, purchaseData, dataSignature)) {
					handlePurchaseOutcome(new BillingResult(-1003, null), purchase);
					return true;
				}

			} catch (JSONException e) {

				Log.e("ROKUCAST", "IAP handleActivityResult ERROR: ", e);
				handlePurchaseOutcome(new BillingResult(-1002, null), null);
				return true;
			}

			handlePurchaseOutcome(new BillingResult(0, null), purchase);

		} else {

			handlePurchaseOutcome(
					resultCode == RESULT_OK ? new BillingResult(responseCode, null) :
							resultCode == RESULT_CANCELED ? new BillingResult(-1005, null) :
									new BillingResult(-1006, null), null
			);
		}

		return true;
	}

	private void applyWebViewFavicon(WebView wv) {

		setFavicon(wv.getFavicon());
	}

	/**
	 * Starts an inventory refresh on a new thread. The Handler is created here, on the calling
	 * thread, and handed to RefreshInventoryTask. Nothing starts when billing is disabled or not
	 * ready.
	 */
	private void queryInventoryInBackground(boolean querySkuDetails, List<String> moreSkus) {

		final Handler handler = new Handler();

		if (!checkBillingAvailable() || !isBillingReady()) {
			return;
		}

		Thread queryThread = new Thread(new RefreshInventoryTask(this, querySkuDetails, moreSkus, handler));
		queryThread.start();
	}

	/**
	 * Turns zoom controls off, stops loading, clears content and frees memory before destroy. The
	 * caller must drop its references afterwards, as closeTab does by removing the tab from tabs.
	 */
	private void destroyWebView(CastWebView tab) {

		tab.getSettings().setBuiltInZoomControls(false);
		tab.stopLoading();
		tab.clearView();
		tab.freeMemory();
		tab.destroy();
	}

	/**
	 * Returns the saved address at index, or null when there are fewer entries. With no SAVED_TABS
	 * the home page is the only entry, so index 0 yields it.
	 */
	private String savedTabUrl(int index) {

		final String s = PreferenceManager.getDefaultSharedPreferences(this).getString("SAVED_TABS", getHomePage());
		final String[] urls = s.split("\\|\\*\\|");

		return urls.length > index ? urls[index] : null;
	}

	/**
	 * Creates a background tab for a saved address and appends it to tabs without showing it or
	 * refreshing the tab adapter; during startup that adapter is not built yet.
	 */
	private void restoreTab(String address) {

		CastWebView tab = new CastWebView(this);
		currentTab.setId(3201);
		tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tab.loadUrl(address);

		registerForContextMenu(tab);
		tabs.add(tab);
	}

	/**
	 * Creates a tab, loads the address and makes it current through switchToTab, which moves the
	 * old current tab into tabs.
	 */
	private void openInNewTab(String address) {

		CastWebView tab = new CastWebView(this);
		currentTab.setId(3201);
		tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tab.loadUrl(address);

		registerForContextMenu(tab);
		tabs.add(tab);

		switchToTab(tab);
	}

	private String normalizeUrl(String url) {

		if (url.matches("^(https?|HTTPS?|file|FILE):///?.*")) {
			return url;

		} else {

			return url.matches("^[A-Za-z0-9-]+(\\.[A-Za-z0-9-:]+)+([/?].*)?$") ? "http://" + url :
					"http://www.google.com/search?nota=1&q=" + Uri.encode(url);
		}
	}

	/**
	 * Opens in a new tab when INTENT_NEW_TAB_MODE is on, otherwise replaces the current page, then
	 * brings the web pane to the front.
	 */
	private void openUrl(String urlString) {

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("INTENT_NEW_TAB_MODE", false)) {
			openInNewTab(urlString);

		} else {
			currentTab.loadUrl(urlString);
		}

		showWebPane();
	}

	/**
	 * Creates a fresh interstitial for the given unit and starts loading it, with AdLoadListener
	 * following the outcome. Each call replaces any earlier ad object.
	 */
	private void loadInterstitialAd(String adUnitId) {

		adLoadFailed = false;
		adShown = false;
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000".concat("/").concat(adUnitId));
		interstitialAd.setAdListener(new AdLoadListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private void setPublicKey(String key) {

		publicKey = key;
	}

	/**
	 * Counts every successful cast in CAST_COUNT, even after the user chose never to be asked, and
	 * shows the rating dialog on each 15th cast: counts 15, 30 and 45. Returns true when it showed
	 * the dialog, so CastTask skips its follow-up prompts.
	 */
	private boolean maybeShowRatingPrompt() {

		int castCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("CAST_COUNT", 0);
		castCount++;

		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("CAST_COUNT", castCount).commit();

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RATE_NO_ASK", false)) {
			return false;
		}

		boolean showdlg = (castCount % 15) == 0;
		if (showdlg) {

			new AlertDialog.Builder(this)
					.setPositiveButton(R.string.yes, new AskRatingListener(this))
					.setNeutralButton(R.string.no_ask, new RateNeverListener(this))
					.setNegativeButton(R.string.no, null)
					.setTitle(R.string.rating_title)
					.setMessage(R.string.rating_msg)
					.show();
		}

		return showdlg;
	}

	/**
	 * Premium users get a reminder toast instead of a second purchase. The payload sent here is
	 * the same key handlePremiumState compares later.
	 */
	private void purchaseRemoveAds() {

		if (app.ready) {
			Toast.makeText(this, R.string.already_own_restart, Toast.LENGTH_LONG).show();

		} else {
			launchInAppPurchase(this, "radical_edition", ACTIVITY_PURCHASE, BillingHelper.getPrimaryKey());
		}
	}

	/**
	 * Shows the EULA until it is accepted. The dialog cannot be cancelled, so the user must accept
	 * or decline; it is checked on each resume.
	 */
	private void showEulaIfNeeded() {

		if (!util.isEulaAccepted(this)) {

			LayoutInflater inflater = LayoutInflater.from(this);
			View eula = inflater.inflate(R.layout.eula_dlg, null);

			TextView txt = (TextView) eula.findViewById(R.id.txtEula);
			txt.setText(Html.fromHtml(getString(R.string.eula_text)));
			txt.setMovementMethod(LinkMovementMethod.getInstance());

			new AlertDialog.Builder(this)
					.setPositiveButton(R.string.accept, new ReloadClickListener(this))
					.setNegativeButton(R.string.decline, new ExitClickListener(this))
					.setView(eula)
					.setCancelable(false)
					.setTitle(getString(R.string.eula_title))
					.show();
		}
	}

	/**
	 * Returns false, with a toast, once unbindBillingService has disabled billing.
	 */
	private boolean checkBillingAvailable() {

		if (billingDisabled) {
			Toast.makeText(this, R.string.no_bill, Toast.LENGTH_LONG).show();
		}

		return !billingDisabled;
	}

	/**
	 * Writes defaults for keys that were never set. For booleans, getBoolean(key, true) &&
	 * !getBoolean(key, false) is true only when the key is absent: a stored value gives the same
	 * answer to both calls, making the test false, while an absent key returns each default, true
	 * and true.
	 */
	private void initDefaultPreferences() {

		final String homePageKey = "START_PG";
		final String newTabPageKey = "NEW_TAB_PG";
		final String restoreTabsKey = "RESTORE_TABS";
		final String widenAddressKey = "WIDEN_ADRS";
		final String zoomLevelKey = "ZOOM_OUT_LEVEL";

		if (PreferenceManager.getDefaultSharedPreferences(this).getString(homePageKey, null) == null) {

			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(homePageKey, "http://mazwai.com/#/grid").commit();
		}

		if (PreferenceManager.getDefaultSharedPreferences(this).getString(newTabPageKey, null) == null) {

			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(newTabPageKey, "http://www.google.com").commit();
		}

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(restoreTabsKey, true) &&
				!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(restoreTabsKey, false)) {

			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(restoreTabsKey, true).commit();
		}

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(widenAddressKey, true) &&
				!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(widenAddressKey, false)) {

			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(widenAddressKey, true).commit();
		}

		if (PreferenceManager.getDefaultSharedPreferences(this).getString(zoomLevelKey, null) == null) {

			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(zoomLevelKey, "MEDIUM").commit();
		}
	}

	/**
	 * Like checkBillingAvailable, it toasts every time it returns false.
	 */
	private boolean isBillingReady() {

		if (!billingReady) {
			Toast.makeText(this, R.string.no_bill, Toast.LENGTH_LONG).show();
		}

		return billingReady;
	}

	/**
	 * Each clear-on-exit preference is applied in its own try, so a failure clearing the cache
	 * does not stop history or cookie clearing. History is cleared in every tab and in
	 * HistoryManager.
	 */
	private void clearPrivateData() {

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CLEAR_CACHE", false)) {

			try {
				currentTab.clearCache(true);

			} catch (Exception e) {
				Log.e("ROKUCAST", "MainAct.clearData", e);
			}
		}

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CLEAR_HISTORY", false)) {

			try {
				currentTab.clearHistory();

				for (CastWebView tab : tabs) {
					tab.clearHistory();
				}

				HistoryManager.getInstance().clearAll();

			} catch (Exception e) {
				Log.e("ROKUCAST", "MainAct.clearData", e);
			}
		}

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CLEAR_COOKIES", false)) {

			try {
				CookieManager.getInstance().removeAllCookie();

			} catch (Exception e) {
				Log.e("ROKUCAST", "MainAct.clearData", e);
			}
		}
	}

	/**
	 * Resetting the flags keeps restorePanes from reopening the overlays.
	 */
	final void showWebPane() {

		bookmarksVisible = false;
		bookmarkPane.setVisibility(View.GONE);

		tabsVisible = false;
		tabPane.setVisibility(View.GONE);

		webPane.setVisibility(View.VISIBLE);
	}

	/**
	 * Toasts, empties the device list and sets the menu count to zero.
	 */
	private void resetDeviceList() {

		checkNetworkAccess();
		app.devices.clear();
		updateDeviceMenuTitle();
	}

	/**
	 * Reopens whichever overlay the flags mark as open; if both are set, both panes show over the
	 * hidden web pane.
	 */
	private void restorePanes() {

		if (bookmarksVisible) {

			bookmarkPane.setVisibility(View.VISIBLE);
			webPane.setVisibility(View.GONE);
		}

		if (tabsVisible) {

			tabPane.setVisibility(View.VISIBLE);
			webPane.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears ready first, unbinds if a connection exists, and marks billing disabled so every
	 * later billing call returns early.
	 */
	private void unbindBillingService() {

		billingReady = false;

		if (billingConnection != null) {
			getApplicationContext().unbindService(billingConnection);
		}

		billingDisabled = true;
		billingConnection = null;
		billingService = null;
	}

	/**
	 * Shows the ad box with the remove-ads text for non-premium users; for premium users the box
	 * is left as it is.
	 */
	private void updateAdVisibility() {

		try {

			if (!app.ready) {

				adBox.setVisibility(View.VISIBLE);
				adMessage.setText(R.string.remove_ads);
			}

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.doAd", e);
		}
	}

	/**
	 * Searches for devices in a background task when the network allows it, otherwise clears the
	 * list.
	 */
	final void discoverDevices() {

		if (isNetworkConnected()) {
			new DiscoverDevicesTask().execute();

		} else {
			resetDeviceList();
		}
	}

	/**
	 * The START_PG preference, with the same default that initDefaultPreferences stores.
	 */
	private String getHomePage() {

		return PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG", "http://mazwai.com/#/grid");
	}

	/**
	 * Binds the layout's views, then runs the setup steps in the order they depend on: initWebPane
	 * creates the current tab and dropAdapter, and setupAddressBar needs dropAdapter. Back and
	 * forward are registered so a long press opens the tab history.
	 */
	private void initViews() {

		webPane = findViewById(R.id.webPane);
		bookmarkPane = findViewById(R.id.bkPane);
		tabPane = findViewById(R.id.tbPane);
		webFrame = (ViewGroup) findViewById(R.id.webFrame);
		videoFrame = (ViewGroup) findViewById(R.id.vdo);
		progressBar = (ProgressBar) findViewById(R.id.prog);
		anchorView = findViewById(R.id.anchor);

		addressBar = (AutoCompleteTextView) findViewById(R.id.adrs);

		backButton = findViewById(R.id.back);
		registerForContextMenu(backButton);
		forwardButton = findViewById(R.id.fwd);
		registerForContextMenu(forwardButton);
		refreshButton = findViewById(R.id.refresh);
		optionButton = findViewById(R.id.option);

		initWebPane();
		restorePanes();
		setupAddressBar();
		setupOptionsMenu();
		setupBookmarkAndTabLists();
	}

	/**
	 * Adds an empty background tab, refreshes the list and tells the user; the tab is returned
	 * with nothing loaded.
	 */
	protected CastWebView createBackgroundTab() {

		final CastWebView tab = new CastWebView(this);
		currentTab.setId(3201);
		tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		registerForContextMenu(tab);
		tabs.add(tab);
		tabAdapter.notifyDataSetChanged();

		Toast.makeText(this, R.string.new_bkgrnd_tab, Toast.LENGTH_SHORT).show();
		return tab;
	}

	/**
	 * index is a position in tabs, the background list the tab adapter shows; the current tab
	 * cannot be closed this way. The WebView is destroyed before it is removed.
	 */
	public void closeTab(int index) {

		destroyWebView(tabs.get(index));
		tabs.remove(index);
		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the current tab, id 3201, may update the toolbar; calls for other ids are ignored.
	 */
	public void onPageUpdated(int windowId, String url) {

		if (windowId != 3201) {
			return;
		}

		addressBar.setText(url);
		setFavicon(currentTab.getFavicon());
		updateProgress(currentTab.getProgress());
		updateNavButtons();
	}

	/**
	 * Shows a WebView custom view, such as fullscreen video, in videoFrame in place of the web
	 * pane. Before KitKat it first tries to read the video's source URI and offers it for casting,
	 * toasting when none is found. The view and its callback are kept so closeFullScreenView can
	 * release them.
	 */
	public void openFullScreenView(View view, WebChromeClient.CustomViewCallback callback) {

		try {

			// Clears any earlier custom or video view first so only one occupies videoFrame.
			closeFullScreenView();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

				Uri srcUri = null;
				try {

					// Older WebViews play video in a VideoView; read its source URI by reflection
					if ((((ViewGroup)view).getChildCount() > 0) && (((ViewGroup)view).getFocusedChild() != null)) {

						// If the focused child is a VideoView, its mUri field holds the source.
						// Otherwise this$0 leads to the child's outer instance, whose superclass
						// declares mUri. Any reflection failure is logged and leaves srcUri null.
						Class<?> clazz = ((ViewGroup)view).getFocusedChild().getClass();
						boolean isVideoView = "android.widget.VideoView".equals(clazz.getName());

						Field reference = null;
						Object value;

						if (isVideoView) {

							final View child = ((ViewGroup) view).getFocusedChild();
							reference = clazz.getDeclaredField("mUri");
							reference.setAccessible(true);
							value = reference.get(child);

						} else {

							reference = clazz.getDeclaredField("this$0");
							reference.setAccessible(true);
							Field mUri = reference.getType().getSuperclass().getDeclaredField("mUri");
							mUri.setAccessible(true);
							value = mUri.get(reference.get(((ViewGroup) view).getFocusedChild()));
						}

						srcUri = (Uri) value;
					}

				} catch (Exception e) {
					Log.e("ROKUCAST", "MainAct.openFullView ERROR!", e);
				}

				final String srcUrl = (srcUri == null) ? null : srcUri.toString();

				if (srcUrl == null) {
					Toast.makeText(this, getString(R.string.no_cast_page), Toast.LENGTH_SHORT).show();
				} else {
					showCastDialog(srcUrl);
				}
			}

			fullView = view;
			videoFrame.addView(fullView);
			fullViewCallback = callback;
			videoFrame.setVisibility(View.VISIBLE);
			webPane.setVisibility(View.GONE);

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.openFullView ERROR!", e);
		}
	}

	/**
	 * Asks for credentials; each listener gets the same login view so it can read what was
	 * entered, and the cancel button and back-cancel each have their own listener holding the
	 * handler.
	 */
	public void showHttpAuthDialog(HttpAuthHandler handler, String host, String realm) {

		final View loginView = LayoutInflater.from(this).inflate(R.layout.login_lyt, null);

		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.login, new HttpAuthProceedListener(this, handler, loginView))
				.setNegativeButton(android.R.string.cancel, new HttpAuthCancelClickListener(this, handler, loginView))
				.setOnCancelListener(new HttpAuthCancelListener(this, handler, loginView))
				.setTitle(R.string.login_title).setView(loginView).setMessage(getString(R.string.login_msg, host, realm))
				.show();
	}

	/**
	 * Warns about a certificate error for the address shown in the address bar; proceed, cancel
	 * and back-cancel each get a listener holding the handler.
	 */
	public void showSslWarning(SslErrorHandler handler) {

		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.proceed, new SslProceedListener(this, handler))
				.setNegativeButton(android.R.string.cancel, new SslCancelClickListener(this, handler))
				.setOnCancelListener(new SslCancelListener(this, handler))
				.setTitle(R.string.warn_title).setMessage(getString(R.string.warn_msg, addressBar.getText()))
				.show();
	}

	/**
	 * Goes through the address bar so the bookmark's address is shown and normalized like typed
	 * text.
	 */
	public void loadBookmark(ListItem bookmark) {

		addressBar.setText(bookmark.getAddress());
		loadTypedUrl(addressBar);
	}

	/**
	 * Makes a background tab current and destroys the old current tab instead of keeping it. With
	 * tabs [A, B] and current C, replacing with A leaves tabs [B] and current A.
	 */
	protected void replaceCurrentTab(CastWebView tab) {

		tabs.remove(tab);
		webFrame.removeAllViews();
		destroyWebView(currentTab);
		currentTab = tab;
		currentTab.setId(3201);
		webFrame.addView(currentTab);

		onPageUpdated(currentTab.getId(), currentTab.getUrl());
		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts to the main looper, so it can be called from any thread.
	 */
	public void postOnUiThread(final String address) {

		new Handler(Looper.getMainLooper()).post(new DeferredOpenTask(this, address));
	}

	public void checkNetworkAccess() {

		if (!isNetworkConnected()) {
			Toast.makeText(this, R.string.no_access, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 100 means loaded: the bar's max drops to 0 and the button returns to refresh. Any other
	 * value shows progress and turns the button into stop; the "STOP" tag is what doTool checks to
	 * choose stop or reload.
	 */
	public void updateProgress(int value) {

		if (value == 100) {

			progressBar.setMax(0);
			progressBar.setProgress(0);
			refreshButton.setTag(null);
			refreshButton.setBackgroundResource(R.drawable.refresh_btn);

		} else {

			refreshButton.setBackgroundResource(R.drawable.stop_btn);
			refreshButton.setTag("STOP");
			progressBar.setMax(100);
			progressBar.setProgress(value);
		}
	}

	/**
	 * An id of -1 marks a bookmark not yet stored. The save button has no listener here;
	 * BookmarkDialogShow receives the dialog when it shows.
	 */
	public void openBookmarkEditor(ListItem bookmark) {

		View dlgLyt = LayoutInflater.from(this).inflate(R.layout.bkmark_edit_lyt, null);
		util.setViewText(dlgLyt, R.id.bkName, bookmark.getName());
		util.setViewText(dlgLyt, R.id.bkAdrs, bookmark.getAddress());

		AlertDialog dlg = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.save, null)
				.setNegativeButton(android.R.string.cancel, null)
				.setTitle(bookmark.getId() == -1 ? R.string.add_bk : R.string.edit_bk)
				.setView(dlgLyt)
				.create();

		dlg.setOnShowListener(new BookmarkDialogShow(this, dlg, dlgLyt, bookmark));
		dlg.show();
	}

	/**
	 * Makes tab current and appends the old current tab to tabs. With tabs [A, B] and current C,
	 * switching to A gives tabs [B, C] and current A, so positions shift after every switch. Id
	 * 3200 takes the old tab out of toolbar updates.
	 */
	protected void switchToTab(CastWebView tab) {

		currentTab.setId(3200);
		tabs.add(currentTab);
		tabs.remove(tab);

		currentTab = tab;
		currentTab.setId(3201);
		webFrame.removeAllViews();
		webFrame.addView(currentTab);

		onPageUpdated(currentTab.getId(), currentTab.getUrl());
		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * Case-insensitive match against the loaded bookmarks; a null address is never reported as
	 * bookmarked.
	 */
	public boolean isBookmarked(String address) {

		for (ListItem i : bookmarks) {

			if ((address != null) && address.equalsIgnoreCase(i.getAddress())) {
				return true;
			}
		}

		return false;
	}

	protected void exitApp() {

		clearPrivateData();
		finish();
	}

	public void switchToTabAt(int index) {

		switchToTab(tabs.get(index));
		showWebPane();
	}

	/**
	 * Stores the bookmark and its address for the drop-down menu, then opens that menu on the
	 * anchor view.
	 */
	public void showBookmarkMenu(ListItem bookmark) {

		pendingBookmark = bookmark;
		contextLink = bookmark.getAddress();
		anchorView.showContextMenu();
	}

	/**
	 * Plays a URL in a VideoView inside videoFrame, replacing the web pane, and offers the same
	 * URL for casting. Errors are logged only.
	 */
	public void playVideo(String url) {

		try {

			closeFullScreenView();
			View videoView = LayoutInflater.from(this).inflate(R.layout.video_lyt, null);
			videoFrame.addView(videoView);
			videoFrame.setVisibility(View.VISIBLE);
			webPane.setVisibility(View.GONE);

			VideoView vdo = (VideoView)videoView.findViewById(R.id.vdoView);
			vdo.setOnPreparedListener(new VideoPreparedListener(this, videoView, vdo));

			MediaController controller = new MediaController(this);
			controller.setAnchorView(vdo);

			Uri videoUri = Uri.parse(url);
			vdo.setMediaController(controller);
			vdo.setVideoURI(videoUri);

			showCastDialog(url);

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.playVideo ERROR!", e);
		}
	}

	/**
	 * Nothing happens when no devices are known or when the address ends in an audio extension
	 * before any query string: "a/Song.MP3?x=1" is lowercased and skipped. Row 0 of the menu plays
	 * locally and row k names app.devices entry k-1. Non-premium users get an interstitial loading
	 * at the same time.
	 */
	public void showCastDialog(String url) {

		if (app.devices.isEmpty()) {
			return;
		}

		// Audio-only sources are not offered for casting
		if (url.toLowerCase(Locale.US).matches("^.*(\\.aac|\\.m4a|\\.mp3|\\.ogg|\\.wav)(\\?.*|$)")) {
			return;
		}

		castUrl = url;
		castTitle = currentTab.getTitle();

		List<String> menuItems = new ArrayList<String>();
		menuItems.add(getString(R.string.play_here));
		for (RokuDevice device : app.devices) {
			menuItems.add(device.getName());
		}

		View listLayout = LayoutInflater.from(this).inflate(R.layout.list_menu_lyt, null);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setView(listLayout)
				.setTitle(R.string.where_cast)
				.show();

		ListView deviceList = (ListView) listLayout.findViewById(R.id.listMenu);
		deviceList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_menu_itm, menuItems));
		deviceList.setOnItemClickListener(new BookmarkItemClickListener(this, dlg));

		if (app.ready) {
			interstitialAd = null;

		} else {
			loadInterstitialAd("0000000001");
		}
	}

	/**
	 * Returns true only when videoFrame was showing, so onBackPressed can spend the press on
	 * closing it. The callback runs only for a custom view; playVideo clears fullView first, so
	 * its video has none.
	 */
	public boolean closeFullScreenView() {

		boolean closed = false;

		try {

			if (videoFrame.getVisibility() == View.VISIBLE) {

				closed = true;
				videoFrame.setVisibility(View.GONE);
				webPane.setVisibility(View.VISIBLE);
				videoFrame.removeAllViews();

				if (fullView != null) {

					fullView = null;
					fullViewCallback.onCustomViewHidden();
				}
			}

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.closeFullView ERROR!", e);
		}

		return closed;
	}

	/**
	 * Click handler for toolbar and pane buttons, chosen by view id; the keyboard is hidden first.
	 */
	public void doTool(View view) {

		hideKeyboard(view);

		switch (view.getId()) {

			case R.id.back:
				if (currentTab.canGoBack()) {
					currentTab.goBack();
				}
				break;

			case R.id.fwd:
				if (currentTab.canGoForward()) {
					currentTab.goForward();
				}
				break;

			case R.id.refresh:
				if ("STOP".equals(refreshButton.getTag())) {

					currentTab.stopLoading();
					refreshButton.setTag(null);
					refreshButton.setBackgroundResource(R.drawable.refresh_btn);

				} else {
					// Preferences are applied before reloading so changed settings reach the
					// reloaded page.
					currentTab.applyPreferences();
					currentTab.reload();
				}
				break;

			case R.id.option:
				// Brings the device count up to date before the menu appears.
				updateDeviceMenuTitle();
				optionsMenu.show();
				break;

			case R.id.tBk:
				bookmarksVisible = true;
				bookmarkPane.setVisibility(View.VISIBLE);
				tabsVisible = false;
				tabPane.setVisibility(View.GONE);
				break;

			case R.id.bTab: {

				bookmarksVisible = false;
				bookmarkPane.setVisibility(View.GONE);
				tabsVisible = true;
				tabPane.setVisibility(View.VISIBLE);
				break;
			}

			case R.id.tAdd: {

				String newTabPage = PreferenceManager.getDefaultSharedPreferences(this).getString("NEW_TAB_PG", "http://www.google.com");
				openInNewTab(newTabPage);
				showWebPane();
				break;
			}

			case R.id.tClose:
				tabsVisible = false;
				tabPane.setVisibility(View.GONE);
				webPane.setVisibility(View.VISIBLE);
				break;

			case R.id.bClose:
				bookmarksVisible = false;
				bookmarkPane.setVisibility(View.GONE);
				webPane.setVisibility(View.VISIBLE);
				break;

			case R.id.bAdd:
				openBookmarkEditor(new ListItem(currentTab.getTitle(), currentTab.getUrl(), currentTab.getFavicon()));
				break;

			case R.id.adMsgBtn:
				purchaseRemoveAds();
				break;
		}
	}

	/**
	 * Counts page views in WEB_COUNT for non-premium users. An ad starts loading two views before
	 * it is due and shows on each 12th view: it loads at 10 and shows at 12, loads at 22 and shows
	 * at 24.
	 */
	public void maybeShowAd() {

		if (!app.ready) {

			final int webCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("WEB_COUNT", 0) + 1;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("WEB_COUNT", webCount).commit();

			// Load the ad two page views before it is due to be shown
			if ((webCount + 2) % 12 == 0) {
				loadInterstitialAd("0000000002");

			} else if (webCount % 12 == 0) {
				showInterstitialAd();
			}
		}
	}

	/**
	 * Starts the package's launch intent, or a view intent for its store listing when none exists.
	 * Failures are logged and toast no_app.
	 */
	public void launchApp(String packageName) {

		try {

			Intent startIntent = getPackageManager().getLaunchIntentForPackage(packageName);

			if (startIntent != null) {
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			} else {
				startIntent = new Intent(Intent.ACTION_VIEW);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startIntent.setData(Uri.parse("market://details?id=" + packageName));
			}

			startActivity(startIntent);

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.startApp ERROR!", e);
			Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
		}
	}

	public List<ListItem> getBookmarks() {

		return bookmarks;
	}

	public void clearFavicon() {

		setFavicon(null);
	}

	public void updateNavButtons() {

		backButton.setEnabled(currentTab.canGoBack());
		forwardButton.setEnabled(currentTab.canGoForward());
	}

	/**
	 * Lists the tab history newest first. Row i shows item size - i - 1, and the current item gets
	 * the arrow: with 5 items and current index 3, currentIndex is 5 - 3 - 1 = 1, and row 1 shows
	 * item 3. Items with no title show untitled.
	 */
	public void showHistoryDialog() {

		WebBackForwardList backForwardList = currentTab.copyBackForwardList();
		int currentIndex = backForwardList.getSize() - backForwardList.getCurrentIndex() - 1;

		List<String> menuItems = new ArrayList<String>();
		for (int i = 0; i < backForwardList.getSize(); i++) {

			WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getSize() - i - 1);
			String itemText = getString(
					i == currentIndex ? R.string.arrow : R.string.blank).concat(
					item.getTitle() == null ? getString(R.string.untitled) : item.getTitle());

			menuItems.add(itemText);
		}

		View listLayout = LayoutInflater.from(this).inflate(R.layout.list_menu_lyt, null);
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setView(listLayout)
				.setTitle(R.string.tab_history)
				.show();

		ListView historyList = (ListView) listLayout.findViewById(R.id.listMenu);
		historyList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_menu_itm, menuItems));
		historyList.setOnItemClickListener(new HistoryItemClickListener(this, dlg, currentIndex));
	}

	/**
	 * Refreshes the tab list and updates the address-bar and bookmark favicons from the current
	 * tab.
	 */
	public void refreshTabsAndFavicons() {

		tabAdapter.notifyDataSetChanged();
		applyWebViewFavicon(currentTab);
		updateBookmarkFavicons(currentTab);
	}

	public void refreshTabList() {

		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes every loaded bookmark from the database off the UI thread, then reloads the list or
	 * toasts on failure.
	 */
	class DeleteAllBookmarksTask extends AsyncTask<ListItem, Void, Boolean> {

		@Override
		protected Boolean doInBackground(ListItem... params) {

			boolean ok = true;

			try {

				final DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.deleteAll(bookmarks);
				db.close();

			} catch (Exception e) {

				Log.e("ROKUCAST", "MainAct.DeleteBookmarkTask", e);
				ok = false;
			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean ok) {

			if (ok) {
				new GetBookmarksTask().execute();

			} else {
				Toast.makeText(MainAct.this, R.string.error_del_bks, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes the first parameter, then reloads the list or toasts on failure.
	 */
	private class DeleteBookmarkTask extends AsyncTask<ListItem, Void, Boolean> {

		@Override
		protected Boolean doInBackground(ListItem... params) {

			boolean ok = true;

			try {
				final DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.delete(params[0]);
				db.close();

			} catch (Exception e) {

				Log.e("ROKUCAST", "MainAct.DeleteBookmarkTask", e);
				ok = false;
			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean ok) {

			if (ok) {
				new GetBookmarksTask().execute();

			} else {
				Toast.makeText(MainAct.this, R.string.error_del_bk, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * RokuFinder runs off the UI thread; the count toast and menu title update run on it
	 * afterwards.
	 */
	private class DiscoverDevicesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			new RokuFinder().addRokus(MainAct.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			String toast = getResources().getString(R.string.roku_devices_toast, app.devices.size());
			Toast.makeText(MainAct.this, toast, Toast.LENGTH_SHORT).show();
			updateDeviceMenuTitle();
		}
	}

	/**
	 * Sends the cast request to the device given as the first parameter, then follows up on the UI
	 * thread.
	 */
	class CastTask extends AsyncTask<RokuDevice, Void, Integer> {

		/**
		 * Outer activity handed to the listeners this task creates.
		 */
		final MainAct mainAct = MainAct.this;

		@Override
		protected Integer doInBackground(RokuDevice... params) {

			// Stays 404 unless a response arrives, so any exception is reported as a failed cast.
			int statusCode = 404;

			try {

				// Builds the launch request from the device's ECP base: the page title as rcFace,
				// a fixed rcPath chosen by app.ready, and the media address as rcWay, each value
				// URL-encoded.
				String url = params[0].getEcpUrl().concat("launch/41530?");
				url = url.concat("rcFace=").concat(URLEncoder.encode(castTitle, "UTF-8"));
				url = url.concat(app.ready ? "&rcPath=OzBqYJseSB6ILO3u" : "&rcPath=DDrz6TQRnhtWAYBk");
				url = url.concat("&rcWay=").concat(URLEncoder.encode(castUrl, "UTF-8"));

				HttpPost httpMsg = new HttpPost(url);
				DefaultHttpClient client = new DefaultHttpClient();
				// A 3000 ms connect timeout limits how long an unreachable device holds the task.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
				HttpResponse response = client.execute(httpMsg, (HttpContext) null);
				statusCode = response.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();

			} catch (Exception e) {
				Log.e("ROKUCAST", "MainAct.CastTask", e);
			}

			return statusCode;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Only 200 counts as success. After a success with no rating dialog, LAUNCH_REMOTE
			// decides: never set asks whether to start the remote app, true starts it, and false
			// shows an interstitial to non-premium users.
			if (result != 200) {

				Toast.makeText(MainAct.this, R.string.error_cast, Toast.LENGTH_SHORT).show();

			} else if (!maybeShowRatingPrompt()) {

				if (PreferenceManager.getDefaultSharedPreferences(MainAct.this).getBoolean("LAUNCH_REMOTE", true) &&
						!PreferenceManager.getDefaultSharedPreferences(MainAct.this).getBoolean("LAUNCH_REMOTE", false)) {

					new AlertDialog.Builder(MainAct.this)
							.setPositiveButton(R.string.yes, new LaunchRemoteAcceptListener(this))
							.setNegativeButton(R.string.no, new LaunchRemoteDeclineListener(this))
							.setTitle(R.string.roku_remote)
							.setMessage(R.string.ask_launch_remote)
							.setCancelable(false)
							.show();

				}	else if (PreferenceManager.getDefaultSharedPreferences(MainAct.this).getBoolean("LAUNCH_REMOTE", false)) {
					launchApp("com.roku.remote");

				}	else if (!app.ready) {
					showInterstitialAd();
				}
			}
		}
	}

	/**
	 * Loads all bookmarks and their icon files off the UI thread into buffer, then swaps them into
	 * bookmarks on the UI thread so the adapter only sees finished data.
	 */
	private class GetBookmarksTask extends AsyncTask<Void, Void, Boolean> {

		private List<ListItem> buffer = new ArrayList<ListItem>();

		/**
		 * A bookmark's description holds the name of its stored icon file; those with one get the
		 * decoded bitmap. A read failure is logged and the bookmark keeps no icon.
		 */
		private void loadFavIcons() {

			for (ListItem bookmark : buffer) {

				if (bookmark.getDescription() != null) {

					try {
						final FileInputStream in = openFileInput(bookmark.getDescription());
						final Bitmap icon = BitmapFactory.decodeStream(in);
						in.close();
						bookmark.setIcon(icon);

					} catch (IOException e) {
						Log.e("ROKUCAST", "MainAct.loadFavIcons", e);
					}
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean ok = true;

			final DbBookmark db = new DbBookmark(MainAct.this);

			try {

				db.open();
				buffer = db.getAll();
				loadFavIcons();

			} catch (Exception e) {

				Log.e("ROKUCAST", "MainAct.GetBookmarksTask.app", e);
				ok = false;

			} finally {
				// Closing in finally releases the database even when loading fails.
				db.close();
			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean ok) {

			if (ok) {

				// Clearing and refilling the same list keeps the adapter's reference to it valid.
				bookmarks.clear();
				bookmarks.addAll(buffer);
				buffer.clear();
				bookmarkAdapter.notifyDataSetChanged();
				util.setActivityText(MainAct.this, R.id.bkStatus, bookmarks.isEmpty() ? R.string.no_bkmarks : R.string.loading_bkmarks);

			}	else {
				util.setActivityText(MainAct.this, R.id.bkStatus, R.string.error_load);

			}
		}
	}

	/**
	 * Saves the first parameter, then toasts and reloads the list.
	 */
	class SaveBookmarkTask extends AsyncTask<ListItem, Void, Boolean> {

		@Override
		protected Boolean doInBackground(ListItem... params) {

			boolean ok = true;

			try {
				final DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.save(params[0]);
				db.close();

			} catch (Exception e) {

				Log.e("ROKUCAST", "MainAct.SaveBookmarkTask", e);
				ok = false;
			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean ok) {

			if (ok) {
				Toast.makeText(MainAct.this, R.string.bk_saved, Toast.LENGTH_SHORT).show();
				new GetBookmarksTask().execute();

			}	else {
				Toast.makeText(MainAct.this, R.string.error_save_bk, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stores the updated icon; failures are only logged.
	 */
	private class UpdateBookmarkIconTask extends AsyncTask<ListItem, Void, Void> {

		@Override
		protected Void doInBackground(ListItem... params) {

			try {
				final DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.updateIcon(params[0]);
				db.close();

			} catch (Exception e) {
				Log.e("ROKUCAST", "MainAct.UpdateBookmarkIconTask", e);
			}

			return null;
		}
	}

	/**
	 * History results load the chosen address; purchase results go to the billing handler, which
	 * matches them against the pending request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ACTIVITY_HISTORY) {
			if ((resultCode == RESULT_OK) && (data.getStringExtra("HIST_URL")) != null) {
				currentTab.loadUrl(data.getStringExtra("HIST_URL"));
			}

		} else if (requestCode == ACTIVITY_PURCHASE) {
			handlePurchaseActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back goes in order: close video, leave an overlay pane, go back in page history, then exit.
	 * Exit takes two presses: the first arms exitPending and toasts, and a second while it is
	 * still set clears private data and exits; onResume also disarms it.
	 */
	@Override
	public void onBackPressed() {

		if (closeFullScreenView()) {
			return;
		}

		if (webPane.getVisibility() == View.GONE) {
			showWebPane();

		} else if (currentTab.canGoBack()) {
			currentTab.goBack();

		} else if (exitPending) {

			clearPrivateData();
			super.onBackPressed();

		} else {

			exitPending = true;
			Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new ResetFlagRunnable(this), 3000);
		}
	}

	/**
	 * Reapplies the ad box after a configuration change the activity handles itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		updateAdVisibility();
	}

	/**
	 * Link and image items use contextLink and contextImage from onCreateContextMenu, tab items
	 * use contextTabIndex, and bookmark list items use the adapter position from the menu info.
	 * Before Honeycomb the older text clipboard is used. Close all destroys every background tab
	 * but keeps the current one. Returns true in every case.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		ListItem bookmark = null;
		AdapterView.AdapterContextMenuInfo info = null;

		switch (item.getItemId()) {

			case R.id.mnuCopyLink:

				if (contextLink != null) {

					if (util.isPreHoneycomb()) {

						android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
								getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(contextLink);

					} else {

						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
								getSystemService(CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData
								.newPlainText(getString(R.string.link), contextLink);
						clipboard.setPrimaryClip(clip);
					}

					Toast.makeText(this, R.string.copied_link, Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.mnuViewImg:
				currentTab.loadUrl(contextImage);
				break;

			case R.id.mnuViewNewTabImg:
				openInNewTab(contextImage);
				break;

			case R.id.mnuOpenNewTabLink:
				if (contextLink != null) {
					openInNewTab(contextLink);
				}
				break;

			case R.id.mnuBkmarkLink:

				if (contextLink != null) {

					if (isBookmarked(contextLink)) {

						Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
						break;
					}

					bookmark = new ListItem(null, contextLink);
					openBookmarkEditor(bookmark);
				}
				break;

			// contextLink here was set by showBookmarkMenu to the pending bookmark's address.
			case R.id.mnuAddBkDrop:

				if (isBookmarked(contextLink)) {

					Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
					break;
				}

				bookmark = new ListItem(pendingBookmark.getName(), pendingBookmark.getAddress(), pendingBookmark.getIcon());
				openBookmarkEditor(bookmark);
				break;

			case R.id.mnuEditBk:
			case R.id.mnuDeleteBk:
			case R.id.mnuOpenBk:
			case R.id.mnuOpenNewTabBk:

				info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

				if (item.getItemId() == R.id.mnuEditBk) {
					bookmark = bookmarks.get(info.position);
					openBookmarkEditor(bookmark);

				} else if (item.getItemId() == R.id.mnuDeleteBk) {

					bookmark = bookmarks.get(info.position);
					new DeleteBookmarkTask().execute(bookmark);

				} else if (item.getItemId() == R.id.mnuOpenBk) {

					bookmark = bookmarks.get(info.position);
					currentTab.loadUrl(bookmark.getAddress());

					showWebPane();

				} else if (item.getItemId() == R.id.mnuOpenNewTabBk) {

					bookmark = bookmarks.get(info.position);
					openInNewTab(bookmark.getAddress());
					showWebPane();
				}
				break;

			case R.id.mnuOpenTab:

				switchToTab(tabs.get(contextTabIndex));
				showWebPane();
				break;

			case R.id.mnuReplaceTab:

				replaceCurrentTab(tabs.get(contextTabIndex));
				showWebPane();
				break;

			case R.id.mnuCloseTab:

				closeTab(contextTabIndex);
				break;

			case R.id.mnuCloseAllTab:

				for (CastWebView tab : tabs)
					destroyWebView(tab);
				tabs.clear();
				tabAdapter.notifyDataSetChanged();
				break;

			case R.id.mnuDeleteAllBk:

				confirmDeleteAllBookmarks();
				break;

			case R.id.mnuAddBkTab:

				if (isBookmarked(tabs.get(contextTabIndex).getUrl())) {

					Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
					break;
				}

				bookmark = new ListItem(
						tabs.get(contextTabIndex).getTitle(),
						tabs.get(contextTabIndex).getUrl(),
						tabs.get(contextTabIndex).getFavicon());

				openBookmarkEditor(bookmark);
				break;
		}

		return true;
	}

	/**
	 * Hardware acceleration is on unless HW_ACCEL_OFF_MODE is set. Defaults are written before the
	 * views are built, since initWebPane reads START_PG and RESTORE_TABS. The key is set and
	 * billing bound before the views exist, and the incoming intent is handled last, once a
	 * current tab can load it.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HW_ACCEL_OFF_MODE", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		app = (App) getApplication();
		app.mainActivity = this;
		initDefaultPreferences();
		setContentView(R.layout.main_act);

		initAdBox();
		registerConnectivityReceiver();
		initViews();
		handleIncomingIntent(getIntent());
	}

	/**
	 * On the current tab, id 3201, a link or image hit picks the link or image menu, and other hit
	 * types add no items. Back and forward show the history dialog instead of a menu. Tab rows
	 * carry their index as an Integer tag.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {

		WebView.HitTestResult result = null;

		if (view.getId() == 3201) {

			result = ((WebView) view).getHitTestResult();

			if ((result != null) && (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {

				contextLink = result.getExtra();
				menu.setHeaderTitle(contextLink);
				getMenuInflater().inflate(R.menu.ctx_link_menu, menu);
				return;

			} else if ((result != null) && ((result.getType() == WebView.HitTestResult.IMAGE_TYPE) ||
					(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))) {

				contextImage = result.getExtra();
				menu.setHeaderTitle(contextImage);
				getMenuInflater().inflate(R.menu.ctx_img_menu, menu);
				return;
			}

		} else if ((view.getId() == R.id.back) || (view.getId() == R.id.fwd)) {
			showHistoryDialog();
			return;

		} else if (view.getId() == R.id.anchor) {

			menu.setHeaderTitle(contextLink);
			getMenuInflater().inflate(R.menu.ctx_drop_menu, menu);

		} else if (view.getId() == R.id.bList) {

			menu.setHeaderTitle(R.string.bkmarks);
			getMenuInflater().inflate(R.menu.ctx_bkmark_menu, menu);

		} else if (view.getId() == R.id.lytTab) {

			contextTabIndex = (Integer) view.getTag();
			menu.setHeaderTitle(R.string.tabs);
			getMenuInflater().inflate(R.menu.ctx_tab_menu, menu);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Detaches and releases the current tab, then each background tab, the billing binding and the
	 * connectivity receiver. All of this shares one try, so an early failure skips the rest, but
	 * super.onDestroy is still called.
	 */
	@Override
	protected void onDestroy() {

		try {

			currentTab.getSettings().setBuiltInZoomControls(false);
			currentTab.stopLoading();
			currentTab.clearView();
			currentTab.freeMemory();
			webFrame.removeAllViews();
			currentTab.destroy();

			// Clears the app's reference so nothing reaches this activity once it is gone.
			app.mainActivity = null;

			for (CastWebView tab : tabs) {
				tab.freeMemory();
				tab.destroy();
			}

			unbindBillingService();
			unregisterReceiver(connectivityReceiver);

		} catch (Exception e) {
			Log.e("ROKUCAST", "MainAct.onDestroy.tabs", e);
		}

		super.onDestroy();
	}

	/**
	 * A new intent for the running activity is opened the same way as on create.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		handleIncomingIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {

			case R.id.mnuSettings:
				startActivity(new Intent(this, SettingsAct.class));
				break;

			case R.id.mnuExit:
				exitApp();
				break;
		}

		return true;
	}

	/**
	 * Tabs are saved on every pause. When the try fails before reaching super.onPause, the catch
	 * calls it, since Activity requires that call.
	 */
	@Override
	protected void onPause() {

		try {

			saveOpenTabs();
			closeFullScreenView();
			super.onPause();

		} catch (Exception e) {

			Log.e("ROKUCAST", "MainAct.onPause Error: ", e);
			try {
				super.onPause();

			} catch (Exception ee) {
				Log.e("ROKUCAST", "MainAct.onPause2 Error: ", ee);
			}
		}
	}

	/**
	 * Each resume checks the EULA, disarms back-to-exit, refreshes the toolbar from the current
	 * tab and warns when there is no usable network.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		showEulaIfNeeded();
		exitPending = false;
		onPageUpdated(currentTab.getId(), currentTab.getUrl());
		checkNetworkAccess();
	}

	@Override
	protected void onStart() {

		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {

		super.onStop();
		started = false;
	}
}
