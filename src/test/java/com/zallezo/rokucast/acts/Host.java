package com.zallezo.rokucast.acts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.vending.billing.BillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** Plays the parts of the Android host that tests need: launching, the looper, Wi-Fi, billing. */
public final class Host {

	private Host() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as the launcher does: the manifest's MAIN/LAUNCHER entry. */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainAct> launch(Intent intent) throws ClassNotFoundException {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		if (intent == null) {
			intent = launcher;
		}
		intent.setComponent(launcher.getComponent());
		Class<? extends MainAct> main = (Class<? extends MainAct>) Class.forName(launcher.getComponent().getClassName());
		return (ActivityController<MainAct>) Robolectric.buildActivity(main, intent).setup();
	}

	/** A user who accepted the EULA before. */
	public static void eulaAccepted() {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("EULA", true).commit();
	}

	public static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Installs the billing stand-in as the store's billing service, for bindService to hand over. */
	public static BillingStandIn installBilling() {
		return installBilling(new BillingStandIn("radical_edition"));
	}

	public static BillingStandIn installBilling(BillingStandIn billing) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = "com.android.vending";
		ri.serviceInfo.name = "BillingService";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), billing);
		return billing;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as background work finishes. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A context menu item as the host hands it over, for the list row at position (or -1 for none). */
	public static MenuItem item(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return position < 0 ? null : new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** Picks an item of the popup menu that MainAct's Menu button shows. */
	public static void pickMenu(MainAct act, int id) {
		act.doTool(act.optionButton);
		android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
		idle();
	}

	/** Taps a row of a list shown in a dialog or screen. */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}
