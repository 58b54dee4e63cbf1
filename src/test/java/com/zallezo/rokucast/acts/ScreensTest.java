/*
 * Checks the screens reached from MainAct's popup menu: SettingsAct's preferences and how they
 * apply, the clear-data and EULA dialogs, AboutAct's version and share link, and HelpAct. Each
 * test launches MainAct with the EULA already accepted. openSettings builds SettingsAct from the
 * intent the menu started, and change and click call a preference's listener directly and then
 * idle the main looper, so any dialog or toast it posts is in place for the assertions.
 */
package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallezo.rokucast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, about and help: the screens MainAct's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private MainAct act;

	@Before
	public void start() throws Exception {
		Host.eulaAccepted();
		act = Host.launch(null).get();
	}

	private SettingsAct openSettings() {
		Host.pickMenu(act, R.id.mnuSettings);
		Intent intent = shadowOf(act).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsAct.class, intent).setup().get();
	}

	/**
	 * Returns the listener's verdict; true means the new value is kept, as for a start page with a
	 * scheme.
	 */
	private static boolean change(Preference pref, Object value) {
		boolean ok = pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
		Host.idle();
		return ok;
	}

	private static void click(Preference pref) {
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		Host.idle();
	}

	@Test
	public void settingsScreenHoldsEveryPreferenceAndAppliesThem() throws Exception {
		// tAdd is tapped before settings open; the save checks below then look at both
		// act.currentTab and act.app.tabs.get(0).
		act.doTool(act.findViewById(R.id.tAdd));
		SettingsAct settings = openSettings();
		// Each key must resolve to a preference on the screen; a missing one fails with the key as
		// the message.
		for (String key : new String[] { "START_PG", "NEW_TAB_PG", "RESTORE_TABS", "ZOOM_OUT_LEVEL", "ZOOM_BTNS",
				"WIDEN_ADRS", "DESKTOP_MODE", "BLOCK_BKG_TABS", "BLOCK_JS_POPS", "INTENT_NEW_TAB_MODE",
				"HW_ACCEL_OFF_MODE", "SAVE_FORM", "SAVE_PWD", "CAST_MOBILE", "CLEAR_CACHE", "CLEAR_HISTORY",
				"CLEAR_COOKIES", "CLEAR_ALL", "EULA", "ABOUT", "RADICAL" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals("http://mazwai.com/#/grid", settings.findPreference("START_PG").getSummary());

		// A URL with a scheme is accepted and becomes the summary without opening a dialog; one
		// without a scheme brings up the missing_protocol dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		Preference start = settings.findPreference("START_PG");
		assertTrue(change(start, "http://home.example/"));
		assertEquals("http://home.example/", start.getSummary());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		change(start, "home.example");
		assertEquals(settings.getString(R.string.missing_protocol), shadowOf(Host.dialog()).getTitle().toString());

		// Turning on RESTORE_TABS shows the warn_restore_title dialog.
		change(settings.findPreference("RESTORE_TABS"), true);
		assertEquals(settings.getString(R.string.warn_restore_title), shadowOf(Host.dialog()).getTitle().toString());

		// The summary shows the entry label rather than the stored value, so FAR appears as Far.
		Preference zoom = settings.findPreference("ZOOM_OUT_LEVEL");
		assertEquals("Medium", zoom.getSummary());
		change(zoom, "FAR");
		assertEquals("Far", zoom.getSummary());

		// Saving form data and passwords applies at once to tabs that are already open.
		change(settings.findPreference("SAVE_FORM"), true);
		change(settings.findPreference("SAVE_PWD"), true);
		assertTrue(act.currentTab.getSettings().getSaveFormData());
		assertTrue(act.app.tabs.get(0).getSettings().getSavePassword());

		// The window starts hardware accelerated; after HW_ACCEL_OFF_MODE is ticked, a freshly
		// launched MainAct lacks the flag.
		int accelerated = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		assertEquals(accelerated, act.getWindow().getAttributes().flags & accelerated);
		((CheckBoxPreference) settings.findPreference("HW_ACCEL_OFF_MODE")).setChecked(true);
		assertEquals(0, Host.launch(null).get().getWindow().getAttributes().flags & accelerated);

		click(settings.findPreference("ABOUT"));
		assertEquals(AboutAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// No billing service was installed through Host.installBilling in this test, and RADICAL
		// toasts no_bill.
		click(settings.findPreference("RADICAL"));
		assertEquals(settings.getString(R.string.no_bill), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearDataDialogNeedsATickAndClearsWhatIsTicked() {
		SettingsAct settings = openSettings();
		// Pressing the positive button with nothing ticked toasts select_clear and keeps the
		// dialog open.
		click(settings.findPreference("CLEAR_ALL"));
		AlertDialog dlg = Host.dialog();
		// Idling lets the dialog finish showing before its positive button is fetched.
		Host.idle();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(settings.getString(R.string.select_clear), ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());

		((CheckBox) dlg.findViewById(R.id.chkHistory)).setChecked(true);
		((CheckBox) dlg.findViewById(R.id.chkFormData)).setChecked(true);
		// With history and form data ticked, the tab's history and the form data are cleared,
		// while hasUsernamePassword stays true.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dlg.isShowing());
		assertTrue(shadowOf(act.currentTab).wasClearHistoryCalled());
		assertFalse(WebViewDatabase.getInstance(settings).hasFormData());
		assertTrue(WebViewDatabase.getInstance(settings).hasUsernamePassword());
	}

	@Test
	public void eulaCanBeAcceptedOrDeclinedFromSettings() {
		// Declining writes EULA false; accepting afterwards writes it true again.
		SettingsAct settings = openSettings();
		click(settings.findPreference("EULA"));
		Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("EULA", true));
		click(settings.findPreference("EULA"));
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("EULA", false));
	}

	@Test
	public void aboutShowsVersionAndItsShareLinkOpensTheChooser() {
		// Built directly rather than from Settings, so the test keeps a controller for newIntent.
		ActivityController<AboutAct> run = Robolectric.buildActivity(AboutAct.class).setup();
		AboutAct about = run.get();
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.txtApp)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

		TextView links = (TextView) about.findViewById(R.id.txtLinks);
		// The first link span is the share link; clicking it starts a view intent that resolves
		// back to AboutAct, and passing it through newIntent makes AboutAct start the chooser.
		URLSpan share = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class)[0];
		share.onClick(links);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(AboutAct.class.getName(), about.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		run.newIntent(view);

		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent carrying share_sub as the subject and share_msg as the
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(about.getString(R.string.share_sub), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(about.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpOpensFromTheMenuAndCloses() {
		Host.pickMenu(act, R.id.mnuHelp);
		Intent intent = shadowOf(act).getNextStartedActivity();
		HelpAct help = Robolectric.buildActivity(HelpAct.class, intent).setup().get();
		// The help text is the first child of the layout root placed under android.R.id.content.
		android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), ((TextView) screen.getChildAt(0)).getText().toString());
		// close finishes the help screen; the null stands for the tapped view.
		help.close(null);
		assertTrue(help.isFinishing());
	}
}
