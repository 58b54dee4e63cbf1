/*
 * Covers both answers to the EULA dialog that a first launch shows. Accepting stores EULA as true,
 * and a relaunch then opens no dialog. Declining stores false and finishes the activity.
 */
package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.zallezo.rokucast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start and EULA. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsEulaOverStartPageAndAcceptStoresIt() throws Exception {
		ActivityController<MainAct> run = Host.launch(null);
		MainAct act = run.get();
		// With no saved preferences, the first tab loads the default start page.
		assertEquals("http://mazwai.com/#/grid", shadowOf(act.currentTab).getLastLoadedUrl());

		AlertDialog eula = Host.dialog();
		assertTrue(eula.isShowing());
		assertEquals(act.getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("EULA", false));
		run.pause().stop().destroy();

		// Turning off tab restore makes the second launch load START_PG, so the URL proves the
		// preference was read.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("RESTORE_TABS", false).putString("START_PG", "about:blank").commit();
		// Counting shown dialogs before and after the relaunch shows that the accepted EULA is not
		// asked again.
		int shown = ShadowDialog.getShownDialogs().size();
		act = Host.launch(null).get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals("about:blank", shadowOf(act.currentTab).getLastLoadedUrl());
	}

	@Test
	public void declineStoresRefusalAndCloses() throws Exception {
		MainAct act = Host.launch(null).get();
		Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// The default of true means only a stored false passes.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("EULA", true));
		assertTrue(act.isFinishing());
	}
}
