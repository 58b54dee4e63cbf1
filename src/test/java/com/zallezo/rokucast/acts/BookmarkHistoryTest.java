/*
 * Robolectric tests of bookmarks and history through MainAct and HistoryAct: the bookmark pane and
 * its editor dialog, favicons saved with bookmarks, recording visited pages, the history screen
 * and its menu, and history reloaded after a restart. Each test accepts the EULA, launches MainAct
 * and waits for the three seeded bookmarks to load. visit plays the WebView's callbacks for a
 * single page load. Host.waitFor is used wherever the app saves or loads off the main flow.
 */
package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallezo.rokucast.HistoryEntry;
import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.ListItem;
import com.zallezo.rokucast.R;
import com.zallezo.rokucast.db.DbBookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Bookmarks and history. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {
	private ActivityController<MainAct> run;
	private MainAct act;

	@Before
	public void start() throws Exception {
		Host.eulaAccepted();
		run = Host.launch(null);
		act = run.get();
		// Bookmarks load after launch, so the tests wait until the three seeded ones are in the
		// list.
		Host.waitFor(() -> act.bookmarks.size() == 3);
	}

	/**
	 * Fills the open bookmark editor and presses its positive button. It returns the dialog so the
	 * caller can check whether a refused entry kept it open.
	 */
	private AlertDialog save(String name, String address) {
		Host.idle();
		AlertDialog dlg = Host.dialog();
		((EditText) dlg.findViewById(R.id.bkName)).setText(name);
		((EditText) dlg.findViewById(R.id.bkAdrs)).setText(address);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		return dlg;
	}

	/**
	 * Returns -1 for a name that is not present; the result is used as the context-menu position
	 * of the row.
	 */
	private int position(String name) {
		for (int i = 0; i < act.bookmarks.size(); i++) {
			if (name.equals(act.bookmarks.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void bookmarkPaneAddEditOpenDeleteAll() throws Exception {
		Host.pickMenu(act, R.id.mnuBkmarks);
		assertEquals(View.VISIBLE, act.bookmarkPane.getVisibility());
		ListView list = (ListView) act.findViewById(R.id.bList);
		// The list starts with the three seeded bookmarks, led by the Popeye row.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Archive.org - Popeye for President", ((TextView) row.findViewById(R.id.bName)).getText().toString());

		act.currentTab.loadUrl("http://page.example/");
		// The add button opens the editor with the current page's address filled in.
		act.doTool(act.findViewById(R.id.bAdd));
		assertEquals("http://page.example/", ((EditText) Host.dialog().findViewById(R.id.bkAdrs)).getText().toString());
		// An empty name is refused with a toast, and the dialog stays open so the user can fix it.
		AlertDialog editor = save("", "http://page.example/");
		assertEquals(act.getString(R.string.enter_bkval), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isShowing());
		save("Page", "http://page.example/");
		assertFalse(editor.isShowing());
		Host.waitFor(() -> act.bookmarks.size() == 4);
		assertEquals(act.getString(R.string.bk_saved), ShadowToast.getTextOfLatestToast());

		act.onContextItemSelected(Host.item(R.id.mnuEditBk, position("Page")));
		assertEquals(act.getString(R.string.edit_bk), shadowOf(Host.dialog()).getTitle().toString());
		save("A page", "http://page.example/");
		Host.waitFor(() -> position("A page") >= 0);

		// Opening a bookmark in the current tab also hides the bookmark pane.
		act.onContextItemSelected(Host.item(R.id.mnuOpenBk, position("MSN Video")));
		assertEquals("http://www.msn.com/en-us/video", shadowOf(act.currentTab).getLastLoadedUrl());
		assertEquals(View.GONE, act.bookmarkPane.getVisibility());
		act.onContextItemSelected(Host.item(R.id.mnuOpenNewTabBk, position("Mazwai")));
		assertEquals("http://mazwai.com/#/grid", shadowOf(act.currentTab).getLastLoadedUrl());
		// app.tabs holds the tabs other than the current one, so one entry means the bookmark
		// opened as a new current tab and the old tab moved into the list.
		assertEquals(1, act.app.tabs.size());

		act.onContextItemSelected(Host.item(R.id.mnuDeleteBk, position("A page")));
		Host.waitFor(() -> act.bookmarks.size() == 3);
		// Delete all asks for confirmation first; the bookmarks go only after the positive button.
		act.onContextItemSelected(Host.item(R.id.mnuDeleteAllBk, -1));
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> act.bookmarks.isEmpty());
		assertEquals(act.getString(R.string.no_bkmarks), ((TextView) act.findViewById(R.id.bkStatus)).getText().toString());
	}

	@Test
	public void pageFaviconIsStoredWithItsBookmark() throws Exception {
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		shadowOf(act.currentTab).setFavicon(icon);
		// The favicon is set on the view before the callback fires, so both report the same icon.
		// The launch page is the Mazwai bookmark's address, so that bookmark takes the icon.
		shadowOf(act.currentTab).getWebChromeClient().onReceivedIcon(act.currentTab, icon);
		ListItem mazwai = act.bookmarks.get(position("Mazwai"));
		assertNotNull(mazwai.getIcon());
		// The description becomes the icon file name once the file is written.
		Host.waitFor(() -> mazwai.getDescription() != null);

		// The pause gives the database save time to finish before a separate DbBookmark reads the
		// row.
		Thread.sleep(200);
		DbBookmark db = new DbBookmark(act);
		db.open();
		List<ListItem> stored = db.getAll();
		db.close();
		// Finds the stored row by ListItem equality, which goes by address.
		String file = stored.get(stored.indexOf(mazwai)).getDescription();
		assertEquals(mazwai.getDescription(), file);
		assertTrue(new File(act.getFilesDir(), file).exists());
	}

	@Test
	public void visitedPagesAreRecordedAndListedNewestFirst() throws Exception {
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// The 5 ms pause makes the two visits' timestamps differ, so their order is fixed.
		visit("http://first.example/", icon);
		Thread.sleep(5);
		visit("http://mazwai.com/#/grid", null);
		// Position 0 of the manager's list holds the first page here, while the history screen
		// below lists the later visit first.
		HistoryEntry first = HistoryManager.getInstance().getEntries().get(0);
		assertEquals("http://first.example/", first.getAddress());
		assertNotNull(first.getIcon());
		assertTrue(first.getTimestamp() > 0);

		Host.pickMenu(act, R.id.mnuHistory);
		// The history screen is started for a result, so the test builds it from the started
		// intent and later feeds its result back.
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		ActivityController<HistoryAct> screen = Robolectric.buildActivity(HistoryAct.class, started.intent).setup();
		final HistoryAct history = screen.get();
		ListView list = (ListView) history.findViewById(R.id.hList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://mazwai.com/#/grid", history.items.get(0).getAddress());

		history.onContextItemSelected(Host.item(R.id.mnuAddBkHist, 0));
		// The newest entry is the Mazwai address, which is already a bookmark, so adding it only
		// shows a toast.
		assertEquals(act.getString(R.string.bk_exists), ShadowToast.getTextOfLatestToast());
		history.onContextItemSelected(Host.item(R.id.mnuDeleteHist, 0));
		Host.waitFor(() -> history.items.size() == 1);

		// Tapping a row finishes the screen with the address as its result; MainAct loads it once
		// the result is delivered.
		Host.tapRow(list, 0);
		assertTrue(history.isFinishing());
		shadowOf(act).receiveResult(started.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		assertEquals("http://first.example/", shadowOf(act.currentTab).getLastLoadedUrl());

		HistoryAct again = Robolectric.buildActivity(HistoryAct.class, started.intent).setup().get();
		// For an address that is not yet a bookmark, the screen finishes and MainAct shows the
		// add-bookmark dialog.
		again.onContextItemSelected(Host.item(R.id.mnuAddBkHist, 0));
		assertTrue(again.isFinishing());
		assertEquals(act.getString(R.string.add_bk), shadowOf(Host.dialog()).getTitle().toString());
		HistoryAct last = Robolectric.buildActivity(HistoryAct.class, started.intent).setup().get();
		last.onContextItemSelected(Host.item(R.id.mnuDeleteAllHist, 0));
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> last.items.isEmpty());
	}

	@Test
	public void historySurvivesARestart() throws Exception {
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		visit("http://kept.example/", icon);
		// The pause lets the visit's save finish before the activity is destroyed. Clearing the
		// list afterwards makes the relaunch rebuild history from storage, icon included.
		Thread.sleep(300);
		run.pause().stop().destroy();
		HistoryManager.getInstance().getEntries().clear();

		act = Host.launch(null).get();
		Host.waitFor(() -> act.bookmarks.size() == 3);
		HistoryEntry kept = HistoryManager.getInstance().getEntries().get(0);
		assertEquals("http://kept.example/", kept.getAddress());
		assertNotNull(kept.getIcon());
	}

	/** Plays the WebView host for one page load: title and icon arrive, then the page finishes. */
	private void visit(String url, Bitmap icon) {
		// The page is loaded first, then its title and icon arrive, and onPageFinished records the
		// visit; idling runs anything that was posted.
		act.currentTab.loadUrl(url);
		shadowOf(act.currentTab).setFavicon(icon);
		shadowOf(act.currentTab).getWebChromeClient().onReceivedTitle(act.currentTab, "Title");
		shadowOf(act.currentTab).getWebChromeClient().onReceivedIcon(act.currentTab, icon);
		shadowOf(act.currentTab).getWebViewClient().onPageFinished(act.currentTab, url);
		Host.idle();
	}
}
