/*
 * Robolectric tests of browsing in MainAct. They drive the address bar, its suggestion drop-down
 * and filter, the navigation buttons, the link, image and tab menus, pop-up windows, saving tabs,
 * login and certificate dialogs, page rules set by preferences, other URL schemes, incoming
 * intents and the ways to exit. Each test accepts the EULA and launches MainAct. Preferences are
 * written with set before the action they govern, and shadowOf(act.currentTab) reports what the
 * current WebView loaded.
 */
package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Browsing in MainAct: address bar, suggestions, navigation, page menus, tabs, login and SSL,
 * page rules, incoming links and exit. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private ActivityController<MainAct> run;
	private MainAct act;
	private AutoCompleteTextView adrs;

	@Before
	public void start() throws Exception {
		Host.eulaAccepted();
		run = Host.launch(null);
		act = run.get();
		adrs = (AutoCompleteTextView) act.findViewById(R.id.adrs);
	}

	/**
	 * The last URL the current tab's WebView was asked to load.
	 */
	private String loaded() {
		return shadowOf(act.currentTab).getLastLoadedUrl();
	}

	/**
	 * commit writes at once, so the app reads the new value on its very next check.
	 */
	private void set(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean(key, value).commit();
	}

	private static RoboMenuItem item(int id) {
		return new RoboMenuItem(id);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void typedAddressLoadsOnGoOrEnter() {
		adrs.setText("example.com/path?q=1");
		adrs.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.com/path?q=1", loaded());

		// Text that is not an address becomes a search URL with the query percent-encoded (a space
		// becomes %20, "&" becomes %26), and the WEB_COUNT preference goes up by one for that
		// load.
		int pages = PreferenceManager.getDefaultSharedPreferences(act).getInt("WEB_COUNT", 0);
		adrs.setText("roku & players");
		adrs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		adrs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://www.google.com/search?nota=1&q=roku%20%26%20players", loaded());
		assertEquals(pages + 1, PreferenceManager.getDefaultSharedPreferences(act).getInt("WEB_COUNT", 0));

		adrs.setText("https://secure.example/");
		// With Ctrl held, Enter still loads an https address exactly as typed.
		adrs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
		adrs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("https://secure.example/", loaded());

		// A single word with no dot, even "localhost", is treated as a search.
		adrs.setText("localhost");
		adrs.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://www.google.com/search?nota=1&q=localhost", loaded());
	}

	@Test
	public void focusWidensAddressBarOnlyWithWidenOn() {
		// With WIDEN_ADRS left at its default, focus hides the back and option buttons to widen
		// the bar, and losing focus shows them again. Turned off, focus leaves them visible.
		adrs.requestFocus();
		assertEquals(View.GONE, act.backButton.getVisibility());
		assertEquals(View.GONE, act.optionButton.getVisibility());
		adrs.getOnFocusChangeListener().onFocusChange(adrs, false);
		assertEquals(View.VISIBLE, act.backButton.getVisibility());

		set("WIDEN_ADRS", false);
		adrs.getOnFocusChangeListener().onFocusChange(adrs, true);
		assertEquals(View.VISIBLE, act.backButton.getVisibility());
	}

	@Test
	public void typingSuggestsBookmarksAndHistory() throws Exception {
		Host.waitFor(() -> act.bookmarks.size() == 3);
		// The history entries are added, then MainAct is relaunched with the list emptied, so the
		// suggestions come from history reloaded from storage.
		HistoryManager.getInstance().addEntry("http://mazwai.com/#/grid", "Mazwai grid");
		HistoryManager.getInstance().addEntry("http://www.example.org/mazes", "Garden mazes");
		HistoryManager.getInstance().addEntry("http://other.example/", "Other");
		run.pause().stop().destroy();
		HistoryManager.getInstance().getEntries().clear();
		run = Host.launch(null);
		act = run.get();
		adrs = (AutoCompleteTextView) act.findViewById(R.id.adrs);
		Host.waitFor(() -> act.bookmarks.size() == 3 && HistoryManager.getInstance().getEntries().size() == 3);
		List<String> seeded = names();

		// The window shows, and the user types into the bar key by key: the drop-down lays out its rows.
		run.windowFocusChanged(true);
		act.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		adrs.requestFocus();
		// Typing "maz" gives two rows: the Mazwai bookmark and the "Garden mazes" history entry.
		// The "Mazwai grid" history entry has the bookmark's address and gets no row of its own,
		// and "Other" does not match.
		for (int key : new int[] { KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_Z }) {
			adrs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			adrs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			Host.idle();
		}
		ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		Host.waitFor(() -> adrs.isPopupShowing() && rows.getChildCount() == 2);
		assertEquals("Mazwai", ((TextView) rows.getChildAt(0).findViewById(R.id.dName)).getText().toString());
		View row = rows.getChildAt(1).findViewById(R.id.lytDrop);
		assertEquals("Garden mazes", ((TextView) row.findViewById(R.id.dName)).getText().toString());

		// Clicking a row loads its address; a long click sets contextLink for the row's context
		// menu.
		row.performClick();
		assertEquals("http://www.example.org/mazes", loaded());
		row.performLongClick();
		assertEquals("http://www.example.org/mazes", act.contextLink);
		act.onContextItemSelected(item(R.id.mnuCopyLink));
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.example.org/mazes", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Add bookmark on a history suggestion adds a bookmark, and leaves the seeded ones as they are.
		act.onContextItemSelected(item(R.id.mnuAddBkDrop));
		Host.idle();
		AlertDialog editor = Host.dialog();
		assertEquals(act.getString(R.string.add_bk), shadowOf(editor).getTitle().toString());
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> act.bookmarks.size() == 4);
		assertTrue(names().containsAll(seeded));
		assertTrue(names().contains("Garden mazes http://www.example.org/mazes"));

		// Row 0 is the Mazwai bookmark itself, so adding it again only shows the "exists" toast.
		rows.getChildAt(0).findViewById(R.id.lytDrop).performLongClick();
		act.onContextItemSelected(item(R.id.mnuAddBkDrop));
		assertEquals(act.getString(R.string.bk_exists), toast());
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (com.zallezo.rokucast.ListItem i : act.bookmarks) {
			names.add(i.getName() + " " + i.getAddress());
		}
		return names;
	}

	/**
	 * Runs the adapter's filter and waits for its completion callback. The count starts at -1 so
	 * that the wait can tell when the callback has run.
	 */
	private int filter(String text) throws Exception {
		int[] count = { -1 };
		((android.widget.Filterable) adrs.getAdapter()).getFilter().filter(text, c -> count[0] = c);
		Host.waitFor(() -> count[0] >= 0);
		return count[0];
	}

	@Test
	public void suggestionMatchingRules() throws Exception {
		Host.waitFor(() -> act.bookmarks.size() == 3);
		ListAdapter drop = adrs.getAdapter();
		assertEquals(1, filter("video"));
		assertEquals("MSN Video", ((com.zallezo.rokucast.ListItem) drop.getItem(0)).getName());
		assertEquals(1, filter("https://www.archive.org/det"));
		assertEquals("https://archive.org/details/Popeye_forPresident", ((com.zallezo.rokucast.ListItem) drop.getItem(0)).getAddress());
		assertEquals(0, filter("ideo"));
		assertEquals(0, filter("http://mazwai.com/#/grid"));
		assertEquals(1, drop.getCount());
	}

	@Test
	public void navigationButtonsAndTabHistoryList() {
		ShadowWebView tab = shadowOf(act.currentTab);
		tab.pushEntryToHistory("http://a.example/");
		tab.pushEntryToHistory("http://b.example/");
		tab.pushEntryToHistory("http://c.example/");

		// Each button makes exactly one back or forward call on the tab.
		act.doTool(act.backButton);
		assertEquals(1, tab.getGoBackInvocations());
		act.doTool(act.forwardButton);
		assertEquals(1, tab.getGoForwardInvocations());

		// While a page loads, refresh is tagged "STOP". Pressing it then stops the load and clears
		// the tag, and only the next press reloads.
		act.updateProgress(40);
		assertEquals("STOP", act.refreshButton.getTag());
		act.doTool(act.refreshButton);
		assertEquals(null, act.refreshButton.getTag());
		act.doTool(act.refreshButton);
		assertEquals(1, tab.getReloadInvocations());

		// A long press on back lists the tab's history, current page first and marked with the
		// arrow. The list is newest first, so row 2 is the oldest page.
		act.backButton.performLongClick();
		AlertDialog list = Host.dialog();
		assertEquals(act.getString(R.string.tab_history), shadowOf(list).getTitle().toString());
		ListView rows = (ListView) list.findViewById(R.id.listMenu);
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(rows.getAdapter().getItem(0).toString().startsWith(act.getString(R.string.arrow)));
		Host.tapRow(rows, 2);
		assertEquals("http://a.example/", act.currentTab.getUrl());
		assertFalse(list.isShowing());
	}

	@Test
	public void linkAndImageMenus() {
		CastWebView first = act.currentTab;
		shadowOf(first).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"));
		first.showContextMenu();
		assertEquals("http://link.example/", act.contextLink);
		act.onContextItemSelected(item(R.id.mnuBkmarkLink));
		EditText address = (EditText) Host.dialog().findViewById(R.id.bkAdrs);
		assertEquals("http://link.example/", address.getText().toString());
		// Opening a link in a new tab moves the old tab into app.tabs and makes a new current tab
		// that loads the link.
		act.onContextItemSelected(item(R.id.mnuOpenNewTabLink));
		assertEquals("http://link.example/", loaded());
		assertSame(first, act.app.tabs.get(0));

		CastWebView second = act.currentTab;
		shadowOf(second).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/p.png"));
		second.showContextMenu();
		// View image loads into the current tab; the new-tab version then moves that tab to the
		// list, giving two.
		act.onContextItemSelected(item(R.id.mnuViewImg));
		assertEquals("http://img.example/p.png", shadowOf(second).getLastLoadedUrl());
		act.onContextItemSelected(item(R.id.mnuViewNewTabImg));
		assertEquals(2, act.app.tabs.size());
		assertEquals("http://img.example/p.png", loaded());
	}

	@Test
	public void tabsOpenSwitchCloseAndTabMenu() {
		CastWebView start = act.currentTab;
		// A new tab starts at the Google home page, and the start tab moves to the list.
		act.doTool(act.findViewById(R.id.tAdd));
		assertEquals("http://www.google.com", loaded());
		act.doTool(act.findViewById(R.id.bTab));
		ListView list = (ListView) act.findViewById(R.id.tList);
		assertEquals(1, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		// Tapping a row makes that tab current again and shows the web pane.
		row.findViewById(R.id.lytTab).performClick();
		assertSame(start, act.currentTab);
		assertEquals(View.VISIBLE, act.webPane.getVisibility());

		row = list.getAdapter().getView(0, null, list);
		CastWebView other = act.app.tabs.get(0);
		// Closing a tab destroys its WebView and removes it from the list.
		row.findViewById(R.id.tabClose).performClick();
		assertTrue(shadowOf(other).wasDestroyCalled());
		assertEquals(0, act.app.tabs.size());

		act.doTool(act.findViewById(R.id.tAdd));
		act.doTool(act.findViewById(R.id.tAdd));
		// Builds the tab row's context menu by hand, so the following menu items act on row 1.
		act.onCreateContextMenu(new com.android.internal.view.menu.ContextMenuBuilder(act),
				list.getAdapter().getView(1, null, list).findViewById(R.id.lytTab), null);
		act.onContextItemSelected(item(R.id.mnuAddBkTab));
		assertEquals(act.getString(R.string.add_bk), shadowOf(Host.dialog()).getTitle().toString());
		CastWebView picked = act.app.tabs.get(1);
		picked.loadUrl("http://scores.example/");
		// Replace moves the picked tab in as current and leaves one other tab. The bar shows the
		// picked tab's URL and follows its later page starts.
		act.onContextItemSelected(item(R.id.mnuReplaceTab));
		assertSame(picked, act.currentTab);
		assertEquals(1, act.app.tabs.size());
		assertEquals("http://scores.example/", adrs.getText().toString());
		shadowOf(picked).getWebViewClient().onPageStarted(picked, "http://scores.example/next", null);
		assertEquals("http://scores.example/next", adrs.getText().toString());
		act.onContextItemSelected(item(R.id.mnuCloseAllTab));
		assertEquals(0, act.app.tabs.size());
	}

	@Test
	public void popUpsOpenBackgroundTabsUnlessBlocked() {
		WebChromeClient chrome = shadowOf(act.currentTab).getWebChromeClient();
		WebView.WebViewTransport transport = act.currentTab.new WebViewTransport();
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
		// A pop-up becomes a background tab: the new WebView is handed back through the transport,
		// added to app.tabs, and announced by a toast.
		assertTrue(chrome.onCreateWindow(act.currentTab, false, true, msg));
		assertSame(act.app.tabs.get(0), transport.getWebView());
		assertEquals(act.getString(R.string.new_bkgrnd_tab), toast());

		set("BLOCK_BKG_TABS", true);
		// With background tabs blocked, the window is refused and no tab is added.
		assertFalse(chrome.onCreateWindow(act.currentTab, false, true, Message.obtain()));
		assertEquals(act.getString(R.string.bkg_tab_blocked), toast());
		assertEquals(1, act.app.tabs.size());
	}

	@Test
	public void tabsSavedOnPauseAndRestoredOnNextStart() throws Exception {
		act.currentTab.loadUrl("http://one.example/");
		act.doTool(act.findViewById(R.id.tAdd));
		// Tabs are saved when the activity stops, joined by "|*|" with the current tab first. On
		// the next start that tab becomes current again and the others go back into the list.
		run.pause().stop().destroy();
		assertEquals("http://www.google.com|*|http://one.example/",
				PreferenceManager.getDefaultSharedPreferences(act).getString("SAVED_TABS", null));

		act = Host.launch(null).get();
		assertEquals("http://www.google.com", loaded());
		assertEquals("http://one.example/", shadowOf(act.app.tabs.get(0)).getLastLoadedUrl());
	}

	/**
	 * Records what the login dialog passes on, in place of a real handler.
	 */
	static class Auth extends HttpAuthHandler {
		String user, password;
		boolean cancelled;

		@Override
		public void proceed(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}

	static class Ssl extends SslErrorHandler {
		boolean proceeded, cancelled;

		@Override
		public void proceed() {
			proceeded = true;
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}

	@Test
	public void loginDialogPassesFieldsOrRefuses() {
		WebViewClient client = shadowOf(act.currentTab).getWebViewClient();
		Auth login = new Auth();
		// The login dialog sends the typed user name and password to proceed.
		client.onReceivedHttpAuthRequest(act.currentTab, login, "host.example", "Members");
		AlertDialog dlg = Host.dialog();
		assertEquals(act.getString(R.string.login_title), shadowOf(dlg).getTitle().toString());
		((EditText) dlg.findViewById(R.id.username)).setText("me");
		((EditText) dlg.findViewById(R.id.password)).setText("secret");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("me", login.user);
		assertEquals("secret", login.password);

		Auth cancelled = new Auth();
		client.onReceivedHttpAuthRequest(act.currentTab, cancelled, "host.example", "Members");
		Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(cancelled.cancelled);

		Auth back = new Auth();
		client.onReceivedHttpAuthRequest(act.currentTab, back, "host.example", "Members");
		// Dismissing the dialog with back counts as a cancel, just like the negative button.
		Host.dialog().cancel();
		Host.idle();
		assertTrue(back.cancelled);
	}

	@Test
	public void certificateWarningProceedsOrCancels() {
		WebViewClient client = shadowOf(act.currentTab).getWebViewClient();
		Ssl proceed = new Ssl();
		// No SslError object is needed for the warning; only the dialog's buttons decide the
		// outcome.
		client.onReceivedSslError(act.currentTab, proceed, null);
		assertEquals(act.getString(R.string.warn_title), shadowOf(Host.dialog()).getTitle().toString());
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(proceed.proceeded);

		Ssl cancel = new Ssl();
		client.onReceivedSslError(act.currentTab, cancel, null);
		Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(cancel.cancelled);

		Ssl back = new Ssl();
		client.onReceivedSslError(act.currentTab, back, null);
		Host.dialog().cancel();
		Host.idle();
		assertTrue(back.cancelled && !back.proceeded);
	}

	@Test
	public void pageRulesForPopupsLocationAndLoads() {
		WebChromeClient chrome = shadowOf(act.currentTab).getWebChromeClient();
		set("BLOCK_JS_POPS", true);
		JsResult alert = new JsResult(r -> { });
		assertTrue(chrome.onJsAlert(act.currentTab, "u", "m", alert));
		assertFalse(alert.getResult());
		JsResult confirm = new JsResult(r -> { });
		assertTrue(chrome.onJsConfirm(act.currentTab, "u", "m", confirm));
		assertFalse(confirm.getResult());
		JsPromptResult prompt = new JsPromptResult(r -> { });
		assertTrue(chrome.onJsPrompt(act.currentTab, "u", "m", "d", prompt));
		assertFalse(prompt.getResult());
		JsResult unload = new JsResult(r -> { });
		assertTrue(chrome.onJsBeforeUnload(act.currentTab, "u", "m", unload));
		assertTrue(unload.getResult());
		assertEquals(act.getString(R.string.js_pop_blocked), toast());
		set("BLOCK_JS_POPS", false);
		// With blocking off, the alert is left to the WebView's own handling.
		assertFalse(chrome.onJsAlert(act.currentTab, "u", "m", new JsResult(r -> { })));

		boolean[] allowed = { true };
		// Geolocation requests are always refused.
		chrome.onGeolocationPermissionsShowPrompt("http://maps.example", (origin, allow, retain) -> allowed[0] = allow);
		assertFalse(allowed[0]);

		set("DESKTOP_MODE", true);
		// The desktop user agent and the zoom level take effect on the next load.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("ZOOM_OUT_LEVEL", "CLOSE").commit();
		act.currentTab.loadUrl("http://desk.example/");
		WebSettings settings = act.currentTab.getSettings();
		assertTrue(settings.getUserAgentString().contains("Windows NT"));
		assertEquals(WebSettings.ZoomDensity.CLOSE, settings.getDefaultZoom());
	}

	@Test
	public void otherSchemesStartAnotherAppOrSayNoApp() {
		// A non-web scheme starts a VIEW intent for another app, and the tab stays on the launch
		// page.
		act.currentTab.loadUrl("mailto:me@example.com");
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("mailto:me@example.com", started.getDataString());
		assertEquals("http://mazwai.com/#/grid", loaded());

		// With activity checks on, a scheme that no app handles shows the "no app" toast.
		shadowOf(act.getApplication()).checkActivities(true);
		act.currentTab.loadUrl("geo:0,0?q=cafe");
		assertEquals(act.getString(R.string.no_app), toast());
	}

	@Test
	public void linksFromOtherAppsOpen() throws Exception {
		run = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shared.example/a")));
		act = run.get();
		assertEquals("http://shared.example/a", loaded());
		run.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "news.example"));
		assertEquals("http://news.example", loaded());

		set("INTENT_NEW_TAB_MODE", true);
		run.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tab.example/")));
		assertEquals("https://tab.example/", loaded());
		assertEquals(1, act.app.tabs.size());
	}

	@Test
	public void exitFromMenuClearsWhatIsAsked() {
		set("CLEAR_CACHE", true);
		set("CLEAR_HISTORY", true);
		set("CLEAR_COOKIES", true);
		CookieManager.getInstance().setCookie("http://c.example", "a=b");
		act.doTool(act.optionButton);
		android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(menu).isShowing());
		// Menu item 3 shows the device count, 0 here because no scan has found any device.
		assertEquals(act.getString(R.string.roku_devices_menu, 0), menu.getMenu().getItem(3).getTitle().toString());
		// Exit clears the cache, history and cookies, one for each preference set, then finishes
		// the activity.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mnuExit));
		assertTrue(act.isFinishing());
		assertTrue(shadowOf(act.currentTab).wasClearCacheCalled());
		assertTrue(shadowOf(act.currentTab).wasClearHistoryCalled());
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		// The first back press shows a toast and waits for a second. After three seconds the wait
		// expires, so exiting takes two presses close together.
		act.onBackPressed();
		assertEquals(act.getString(R.string.press_again), toast());
		assertFalse(act.isFinishing());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(act.exitPending);
		act.onBackPressed();
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
