package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zallezo.rokucast.R;
import com.zallezo.rokucast.RokuDevice;
import com.zallezo.rokucast.db.DbDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import rokustandin.RokuStandIn;

/** Devices, discovery on a connectivity change and casting, against the Roku stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCastTest {
	/**
	 * Replaced inside castFollowUpsAndErrors by another instance, so stop must read this field
	 * rather than a copy taken at start.
	 */
	private RokuStandIn roku;
	/**
	 * Kept so connectivityChangeScansWhileStarted can pause and stop MainAct through its
	 * lifecycle.
	 */
	private ActivityController<MainAct> run;
	private MainAct act;

	@Before
	public void start() throws Exception {
		// The first argument appears in the discovered device's name "Roku - YN0TEST1"; the number
		// before "=" in the second is the prefix later expected of each recorded launch.
		roku = new RokuStandIn("YN0TEST1", "41530=Cast receiver");
		roku.start();
		// Set before launch so the MainAct being set up already sees the accepted EULA and a
		// connected Wi-Fi network.
		Host.eulaAccepted();
		Host.wifi(true);
		run = Host.launch(null);
		act = run.get();
	}

	@After
	public void stop() {
		roku.stop();
	}

	/**
	 * Text of the newest toast; waitForToast resets it after each match, so a later wait can't
	 * pass on an old toast.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void discover() throws Exception {
		// The connectivity broadcast is what makes MainAct scan; the wait ends once the count
		// toast reports one device, the RokuStandIn.
		Host.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> act.getString(R.string.roku_devices_toast, 1).equals(toast()));
	}

	private DeviceAct openDevices() {
		Host.pickMenu(act, R.id.mnuDevices);
		// The menu only records the DeviceAct intent, so the screen is built and set up here from
		// that intent.
		return Robolectric.buildActivity(DeviceAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	/**
	 * Index of the first device in the app's shared device list whose name matches exactly, or -1
	 * if none does.
	 */
	private int position(String name) {
		for (int i = 0; i < act.app.devices.size(); i++) {
			if (name.equals(act.app.devices.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Fills the device dialog and taps Save; returns the dialog. */
	private AlertDialog saveDevice(DeviceAct dev, String name, String address) {
		// Idling first lets the dialog opened by the previous step be created, so dev.dialog
		// refers to it.
		Host.idle();
		AlertDialog dlg = dev.dialog;
		((EditText) dlg.findViewById(R.id.edtDevName)).setText(name);
		// A null address leaves that field alone, as needed for a discovered device whose address
		// field is hidden.
		if (address != null) {
			((EditText) dlg.findViewById(R.id.edtDevAdrs)).setText(address);
		}
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click posts the save handler's toast and any dismissal before the
		// caller checks them.
		Host.idle();
		return dlg;
	}

	private void waitForToast(int id, Object... args) throws Exception {
		Host.waitFor(() -> act.getString(id, args).equals(toast()));
		// Without this reset, the second of two waits for the same text (count 2 after adding Den,
		// then count 2 again after renaming it) would pass at once on the first toast.
		ShadowToast.reset();
	}

	@Test
	public void devicesScreenScansAddsEditsAndDeletes() throws Exception {
		DeviceAct dev = openDevices();
		// A scan from this screen finds exactly the RokuStandIn, so the toast reports 1.
		dev.refreshRokus(null);
		waitForToast(R.string.roku_devices_toast, 1);
		ListView list = (ListView) dev.findViewById(R.id.devList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Roku - YN0TEST1", ((TextView) row.findViewById(R.id.dName)).getText().toString());
		assertEquals("IP: 127.0.0.1", ((TextView) row.findViewById(R.id.dAdrs)).getText().toString());

		dev.addDevice(null);
		assertEquals(dev.getString(R.string.add_device), shadowOf(dev.dialog).getTitle().toString());
		// An empty name gives enter_valid_name, and a blank address with a valid name gives
		// enter_valid_ipadrs.
		saveDevice(dev, "", "127.0.0.1");
		assertEquals(dev.getString(R.string.enter_valid_name), toast());
		saveDevice(dev, "Den", " ");
		assertEquals(dev.getString(R.string.enter_valid_ipadrs), toast());
		AlertDialog dlg = saveDevice(dev, "Den", "127.0.0.2");
		waitForToast(R.string.error_connect);
		assertTrue(dlg.isShowing());
		saveDevice(dev, "Den", "127.0.0.1");
		waitForToast(R.string.roku_devices_toast, 2);
		assertFalse(dlg.isShowing());

		// A manually added device opens the edit dialog; renaming Den to Study keeps the count at
		// 2.
		Host.tapRow(list, position("Den"));
		assertEquals(dev.getString(R.string.edit_device), shadowOf(dev.dialog).getTitle().toString());
		saveDevice(dev, "Study", "127.0.0.1");
		waitForToast(R.string.roku_devices_toast, 2);
		// For the discovered device the address field is GONE, so only its name is changed.
		Host.tapRow(list, position("Roku - YN0TEST1"));
		assertEquals(View.GONE, dev.dialog.findViewById(R.id.edtDevAdrs).getVisibility());
		saveDevice(dev, "Living room", null);
		waitForToast(R.string.roku_devices_toast, 2);
		assertTrue(position("Living room") >= 0);

		// The context menu built for the renamed discovered device must hide both the items at
		// index 1 and 2.
		ContextMenuBuilder menu = new ContextMenuBuilder(dev);
		dev.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(null, position("Living room"), 0));
		assertFalse(menu.getItem(1).isVisible() || menu.getItem(2).isVisible());

		// After the in-memory list is cleared, a rescan still reports 2, so both devices are kept
		// outside that list.
		act.app.devices.clear();
		dev.refreshRokus(null);
		waitForToast(R.string.roku_devices_toast, 2);
		// Deleting Study drops the count to 1; delete-all needs its confirm dialog, and afterwards
		// the rescan still finds the discovered device first.
		dev.onContextItemSelected(Host.item(R.id.mnuDeleteDev, position("Study")));
		waitForToast(R.string.roku_devices_toast, 1);
		dev.onContextItemSelected(Host.item(R.id.mnuDeleteAllDev, 0));
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.roku_devices_toast, 1);
		assertEquals("Roku - YN0TEST1", act.app.devices.get(0).getName());

		DbDevice db = new DbDevice(dev);
		db.open();
		db.save(new RokuDevice(-1, null, "http://127.0.0.3:8060/", null));
		db.save(new RokuDevice(-1, null, "http://127.0.0.1:8060/", "Den"));
		db.close();
		dev.refreshRokus(null);
		waitForToast(R.string.roku_devices_toast, 3);
	}

	@Test
	public void scanNeedsWifiOrMobileCasting() throws Exception {
		// With Wi-Fi down, the scan is refused at once with no_access; after CAST_MOBILE is turned
		// on, the same scan goes ahead and finds the one device.
		Host.wifi(false);
		DeviceAct dev = openDevices();
		dev.refreshRokus(null);
		assertEquals(dev.getString(R.string.no_access), toast());
		PreferenceManager.getDefaultSharedPreferences(dev).edit().putBoolean("CAST_MOBILE", true).commit();
		dev.refreshRokus(null);
		waitForToast(R.string.roku_devices_toast, 1);
	}

	@Test
	public void connectivityChangeScansWhileStarted() throws Exception {
		discover();
		// After discovery, the fourth item of the Menu popup shows the device count.
		act.doTool(act.optionButton);
		assertEquals(act.getString(R.string.roku_devices_menu, 1),
				org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(3).getTitle().toString());

		// Once MainAct is stopped, the broadcast must not start a scan, so the list cleared here
		// stays empty.
		run.pause().stop();
		act.app.devices.clear();
		ShadowToast.reset();
		Host.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A fixed sleep rather than waitFor, because what is checked is that nothing happens
		// within that time.
		Thread.sleep(2500);
		Host.idle();
		assertTrue(act.app.devices.isEmpty());
	}

	@Test
	public void mediaUrlPlaysHereAndCastsToTheDevice() throws Exception {
		discover();
		// An .mp3 URL plays in the app's vdo view without any cast dialog; an .mp4 URL with a
		// query string opens the where_cast list instead.
		act.currentTab.loadUrl("http://media.example/song.mp3");
		assertEquals(View.VISIBLE, act.findViewById(R.id.vdo).getVisibility());
		assertEquals(null, Host.dialog());

		act.currentTab.loadUrl("http://media.example/clip.mp4?x=1");
		AlertDialog where = Host.dialog();
		assertEquals(act.getString(R.string.where_cast), shadowOf(where).getTitle().toString());
		ListView rows = (ListView) where.findViewById(R.id.listMenu);
		// Row 0 plays locally and row 1 is the discovered device; the wait ends once a new dialog
		// replaces the cast list.
		assertEquals(act.getString(R.string.play_here), rows.getAdapter().getItem(0));
		assertEquals("Roku - YN0TEST1", rows.getAdapter().getItem(1));
		Host.tapRow(rows, 1);
		Host.waitFor(() -> Host.dialog() != where);

		String launch = roku.launches().get(0);
		assertTrue(launch, launch.startsWith("41530?rcFace="));
		assertTrue(launch, launch.endsWith("&rcWay=http%3A%2F%2Fmedia.example%2Fclip.mp4%3Fx%3D1"));
		// After the cast the roku_remote dialog appears; accepting it sets LAUNCH_REMOTE and opens
		// the store page of the remote app.
		assertEquals(act.getString(R.string.roku_remote), shadowOf(Host.dialog()).getTitle().toString());
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("LAUNCH_REMOTE", false));
		assertEquals("market://details?id=com.roku.remote", shadowOf(act).getNextStartedActivity().getDataString());
	}

	/** Answers the next request with a body of this type; the client must then let the connection go. */
	private static void answer(ServerSocket page, String type) throws Exception {
		// Reads request headers up to the blank line, then sends a 4-byte body with the given
		// Content-Type.
		try (Socket s = page.accept()) {
			s.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// The empty body is intended: each readLine call consumes one header line.
			while (!in.readLine().isEmpty()) {
			}
			s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: 4\r\n\r\ndata").getBytes());
			// -1 means the client closed its side; if it stays open, the read times out after 5000
			// ms and the test fails.
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void pageVideoAndFullScreenVideoOfferTheCastList() throws Exception {
		discover();
		// Loopback only, with a port picked by the system, a backlog of 1, and accept giving up
		// after 5 s.
		try (ServerSocket page = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			page.setSoTimeout(5000);
			String base = "http://127.0.0.1:" + page.getLocalPort();
			AlertDialog before = Host.dialog();
			// The intercept makes the app fetch the URL itself, and answer serves that request; a
			// text/html reply leaves the latest dialog unchanged, while video/mp4 opens the cast
			// list and stores the URL in castUrl.
			shadowOf(act.currentTab).getWebViewClient().shouldInterceptRequest(act.currentTab, base + "/page");
			answer(page, "text/html");
			Host.idle();
			assertEquals(before, Host.dialog());
			shadowOf(act.currentTab).getWebViewClient().shouldInterceptRequest(act.currentTab, base + "/v");
			answer(page, "video/mp4");
			Host.waitFor(() -> Host.dialog() != before);
			assertEquals(base + "/v", act.castUrl);
		}

		// An array so the lambda can record that the custom-view callback ran.
		boolean[] hidden = { false };
		WebChromeClient chrome = shadowOf(act.currentTab).getWebChromeClient();
		FrameLayout player = new FrameLayout(act);
		// Showing a custom view swaps the web pane for the vdo view; hiding it calls the callback
		// and brings the pane back.
		chrome.onShowCustomView(player, () -> hidden[0] = true);
		assertEquals(View.VISIBLE, act.findViewById(R.id.vdo).getVisibility());
		assertEquals(View.GONE, act.webPane.getVisibility());
		chrome.onHideCustomView();
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, act.webPane.getVisibility());
	}

	/** Offers the cast list for a video and picks the device in it. */
	private void castTo(String url) {
		// Row 1 is the device, the same order checked in mediaUrlPlaysHereAndCastsToTheDevice.
		act.showCastDialog(url);
		Host.tapRow((ListView) Host.dialog().findViewById(R.id.listMenu), 1);
	}

	@Test
	public void castFollowUpsAndErrors() throws Exception {
		discover();
		// With CAST_COUNT at 14, this cast brings up the rating dialog; its neutral button sets
		// RATE_NO_ASK.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putInt("CAST_COUNT", 14).commit();
		castTo("http://media.example/a.mp4");
		Host.waitFor(() -> act.getString(R.string.rating_title).equals(String.valueOf(shadowOf(Host.dialog()).getTitle())));
		Host.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("RATE_NO_ASK", false));

		// With RATE_NO_ASK cleared and CAST_COUNT at 29, the rating dialog returns; its positive
		// button opens this app's store page.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("RATE_NO_ASK", false).putInt("CAST_COUNT", 29).commit();
		castTo("http://media.example/b.mp4");
		Host.waitFor(() -> act.getString(R.string.rating_title).equals(String.valueOf(shadowOf(Host.dialog()).getTitle())));
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("market://details?id=com.zallezo.rokucast", shadowOf(act).getNextStartedActivity().getDataString());

		// With LAUNCH_REMOTE false, the cast is followed by an ad, and RokuStandIn has recorded
		// three launches, one for each cast in this test.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("LAUNCH_REMOTE", false).commit();
		castTo("http://media.example/c.mp4");
		Host.waitFor(() -> act.adShown);
		assertEquals(3, roku.launches().size());

		// A RokuStandIn listing a different entry makes the same cast fail with the error_cast
		// toast.
		roku.stop();
		roku = new RokuStandIn("YN0TEST1", "2285=Photo viewer");
		roku.start();
		castTo("http://media.example/d.mp4");
		Host.waitFor(() -> act.getString(R.string.error_cast).equals(toast()));
	}
}
