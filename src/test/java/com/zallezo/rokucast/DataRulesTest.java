/*
 * Robolectric tests of the rules that bookmarks and history rest on. They cover the bookmark and
 * history tables, the icon files written into the app's files directory beside their rows, the
 * history list held by HistoryManager, and the newest-first order of HistoryEntry. Each database
 * test opens its table helper and closes it at the end. The history-list test first loads
 * HistoryManager and then empties its list, so what it checks does not depend on earlier runs.
 */
package com.zallezo.rokucast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zallezo.rokucast.db.DbBookmark;
import com.zallezo.rokucast.db.DbHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules bookmarks and history rest on: their tables, icon files, the history list and its order. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	/**
	 * An activity that is built but not started, used only as a Context; its files directory is
	 * where the icon files are looked for.
	 */
	private final Activity context = Robolectric.buildActivity(Activity.class).get();
	private final Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	/**
	 * Finds a row through ListItem equality with an item built from the address alone, so the
	 * lookup works only while equality rests on the address; an address that is not present gives
	 * index -1, and get then throws.
	 */
	private ListItem bookmark(List<ListItem> all, String address) {
		return all.get(all.indexOf(new ListItem(address)));
	}

	@Test
	public void bookmarkIconFileIsWrittenOnInsertAndDroppedOnEdit() {
		DbBookmark db = new DbBookmark(context);
		db.open();
		// The table starts with three seeded rows, so every count in this test is measured against
		// 3.
		assertEquals(3, db.getAll().size());
		db.save(new ListItem("O'Neil's page", "http://oneil.example/", icon));
		ListItem saved = bookmark(db.getAll(), "http://oneil.example/");
		assertEquals("O'Neil's page", saved.getName());
		// A saved bookmark's description holds the name of its icon file, relative to the files
		// directory.
		File file = new File(context.getFilesDir(), saved.getDescription());
		assertTrue(file.exists());

		saved.setName("Renamed");
		// Saving an existing bookmark that no longer carries an icon deletes the icon file and
		// leaves the description null; updateIcon is the call that writes a new file.
		db.save(saved);
		assertFalse(file.exists());
		ListItem edited = bookmark(db.getAll(), "http://oneil.example/");
		assertEquals("Renamed", edited.getName());
		assertNull(edited.getDescription());

		edited.setIcon(icon);
		db.updateIcon(edited);
		assertTrue(new File(context.getFilesDir(), bookmark(db.getAll(), "http://oneil.example/").getDescription()).exists());
		db.delete(edited);
		// Deleting the added row brings the table back to its three seeded rows.
		assertEquals(3, db.getAll().size());
		db.close();
	}

	@Test
	public void historyRowsAreKeyedByAddress() {
		DbHistory db = new DbHistory(context);
		db.open();
		// Two saves with the same address leave one row, which holds the second name and timestamp
		// (200). The icon file from the first save still exists, because the second entry has no
		// icon to replace it.
		db.save(new HistoryEntry("http://a.example/", "A", icon, 100));
		db.save(new HistoryEntry("http://a.example/", "A again", 200));
		List<HistoryEntry> rows = db.getAll();
		assertEquals(1, rows.size());
		assertEquals("A again", rows.get(0).getName());
		assertEquals(200, rows.get(0).getTimestamp());
		File file = new File(context.getFilesDir(), rows.get(0).getDescription());
		assertTrue(file.exists());

		// Deleting the history row also deletes its icon file.
		db.delete(rows.get(0));
		assertTrue(db.getAll().isEmpty());
		assertFalse(file.exists());
		db.close();
	}

	@Test
	public void historyListUpsertsAndReportsWhatItCouldNotUpdate() throws Exception {
		HistoryManager history = HistoryManager.getInstance();
		// load finishes by posting to the main looper. Idling the looper, waiting, then idling
		// again lets that work land before the list is cleared; otherwise late entries could
		// reappear during the test.
		history.load(context);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Thread.sleep(200);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		history.getEntries().clear();

		// On an address that has no entry, both updates return true, which is how they report that
		// nothing was updated.
		assertTrue(history.updateName("http://new.example/", "New"));
		assertTrue(history.updateIcon("http://new.example/", icon));
		history.addEntry("http://new.example/");
		long first = history.getEntries().get(0).getTimestamp();
		// The 5 ms pause makes the second addEntry's timestamp larger than the first. The second
		// addEntry for the same address then updates the one entry instead of adding another.
		Thread.sleep(5);
		history.addEntry("http://new.example/", "New");
		assertEquals(1, history.getEntries().size());
		assertTrue(history.getEntries().get(0).getTimestamp() > first);

		// Once the entry exists, updateName changes it and returns false. A null name, or a null
		// address for updateIcon, returns true and leaves the entry unchanged.
		assertFalse(history.updateName("http://new.example/", "Newer"));
		assertEquals("Newer", history.getEntries().get(0).getName());
		assertTrue(history.updateName("http://new.example/", null));
		assertFalse(history.updateIcon("http://new.example/", icon));
		assertNotNull(history.getEntries().get(0).getIcon());
		assertTrue(history.updateIcon(null, icon));
	}

	@Test
	public void historyEntriesSortNewestFirst() {
		List<HistoryEntry> list = new ArrayList<HistoryEntry>();
		list.add(new HistoryEntry("http://old.example/", 10));
		list.add(new HistoryEntry("http://new.example/", 30));
		list.add(new HistoryEntry("http://mid.example/", 20));
		// compareTo puts larger timestamps first, so 10, 30, 20 sorts to 30, 20, 10.
		Collections.sort(list);
		assertEquals("http://new.example/", list.get(0).getAddress());
		assertEquals("http://old.example/", list.get(2).getAddress());
	}
}
