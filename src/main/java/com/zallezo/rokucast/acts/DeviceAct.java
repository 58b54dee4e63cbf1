/*
 * Manages the list of Roku devices held in the App: the list view is bound to App.devices through
 * an adapter stored on the App. Deletes and device tests run as background tasks that write
 * through DbDevice and then start RefreshRokusTask, which runs RokuFinder and notifies the
 * adapter. Manual devices are tested by requesting query/apps from their ECP URL before they are
 * saved. Discovered devices, those with a serial, cannot have their address edited, and two
 * context menu entries are hidden for them. Progress and edit dialogs are shown and dismissed
 * through one BillingHelper.
 */
package com.zallezo.rokucast.acts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zallezo.rokucast.App;
import com.zallezo.rokucast.BillingHelper;
import com.zallezo.rokucast.R;
import com.zallezo.rokucast.RokuDevice;
import com.zallezo.rokucast.RokuFinder;
import com.zallezo.rokucast.db.DbDevice;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class DeviceAct extends Activity
{
	App app;
	/**
	 * Holds the current device edit dialog, so that onPause and a successful TestDeviceTask can
	 * dismiss it.
	 */
	AlertDialog dialog;
	private ListView deviceList;
	private BillingHelper dialogs = new BillingHelper();
	
	/**
	 * Wipes the device table off the UI thread; a refresh follows even if the delete threw, since
	 * the exception is only logged.
	 */
	class DeleteAllDevicesTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				DbDevice db = new DbDevice(DeviceAct.this);
				db.open();
				db.deleteAll();
				db.close();
			}
			catch (Exception ex)
			{
				Log.e("ROKUCAST", "DeviceAct.DeleteAllDevicesTask", ex);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Trigger a Refresh.
			new RefreshRokusTask().execute();
		}
	}
	
	/**
	 * Checks a device by requesting query/apps from its ECP URL with a 3000 ms connect timeout;
	 * only an HTTP 200 saves it to the database.
	 */
	class TestDeviceTask extends AsyncTask<RokuDevice, Void, Boolean>
	{
		private ProgressDialog progress;
		
		@Override
		protected Boolean doInBackground(RokuDevice... params)
		{
			boolean worked = false;
			
			try
			{
				String ecpUrl = params[0].getEcpUrl() + "query/apps";
				HttpGet request = new HttpGet(ecpUrl);
				DefaultHttpClient client = new DefaultHttpClient();
	            HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
	            HttpResponse response = client.execute(request,  (HttpContext)null);
	            client.getConnectionManager().shutdown();
	            
				if (response.getStatusLine().getStatusCode() == 200)
				{
					// Save to DB.
					DbDevice db = new DbDevice(DeviceAct.this);
					db.open();
					db.save(params[0]);
					db.close();
					
					worked = true;
				}
			}
			catch(Exception ex)
			{
				Log.e("ROKUCAST", "DeviceAct.TestAndSaveDeviceTask", ex);
			}
			
			// Any exception, such as a timeout, leaves worked false, so the user gets the connect
			// error toast.
			return worked;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			dialogs.dismissDialog(progress);
			
			// On success the edit dialog is closed and the list reloaded; on failure the dialog is
			// left as it is.
			if (result)
			{
				dialogs.dismissDialog(dialog);
				new RefreshRokusTask().execute();
			}
			else
			{
				Toast.makeText(DeviceAct.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute()
		{
			this.progress = dialogs.showProgress(DeviceAct.this, null, getString(R.string.test_con));
		}
	}

	/**
	 * Removes one device; DbDevice.delete matches discovered devices by serial and manual ones by
	 * row id.
	 */
	private class DeleteDeviceTask extends AsyncTask<RokuDevice, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(RokuDevice... params)
		{
			boolean worked = false;
			
			try
			{
				DbDevice db = new DbDevice(DeviceAct.this);
				db.open();
				db.delete(params[0]);
				db.close();
				worked = true;
			}
			catch (Exception ex)
			{
				Log.e("ROKUCAST", "DeviceAct.DeleteDeviceTask", ex);
			}
			
			return worked;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				// Trigger a Refresh.
				new RefreshRokusTask().execute();				
			}
			else
			{
				Toast.makeText(DeviceAct.this, R.string.error_del_device, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs RokuFinder.addRokus with this activity off the UI thread, then notifies the App's
	 * adapter and toasts the size of App.devices.
	 */
	private class RefreshRokusTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progress;
		
		@Override
		protected Void doInBackground(Void... params)
		{
			new RokuFinder().addRokus(DeviceAct.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			app.deviceAdapter.notifyDataSetChanged();
			dialogs.dismissDialog(this.progress);
			Toast.makeText(
					DeviceAct.this,
					DeviceAct.this.getResources().getString(
							R.string.roku_devices_toast, app.devices.size()),
							Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute()
		{
			this.progress = dialogs.showProgress(DeviceAct.this, null, getString(R.string.refresh_rokus));
		}
	}
	
	/**
	 * The network counts as available when Wi-Fi is connected, or when the CAST_MOBILE preference
	 * is set. For example, mobile data alone with CAST_MOBILE unset returns false.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		
		NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (networkInfo != null && networkInfo.isConnected()) || 
				PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CAST_MOBILE", false);
	}
	
	final void showDeviceDialog(RokuDevice dev)
	{		
		View content = LayoutInflater.from(this).inflate(R.layout.dev_edit_lyt, null);
		
		EditText txtName = (EditText) content.findViewById(R.id.edtDevName);
		EditText txtAdrs = (EditText) content.findViewById(R.id.edtDevAdrs);
		View adrsLbl = content.findViewById(R.id.txtDevAdrs);

		// Hide the Address fields if discovered.
		int visibility = (dev.getSerial() != null) ? View.GONE : View.VISIBLE;
		adrsLbl.setVisibility(visibility);
		txtAdrs.setVisibility(visibility);
		
		// Save gets no listener here; the name field, the device and the address field go to
		// DeviceDialogShowListener, which is attached before show. A device with no name gets the
		// add title, otherwise the edit title.
		this.dialog = new AlertDialog.Builder(this)
			.setView(content)
			.setPositiveButton(R.string.save, null)
			.setNegativeButton(android.R.string.cancel, null)
			.setTitle((dev.getName() == null) ? R.string.add_device : R.string.edit_device)
			.create();
		
		this.dialog.setOnShowListener(new DeviceDialogShowListener(this, txtName, dev, txtAdrs));
		
		this.dialog.show();
	}
	
	private void confirmDeleteAll()
	{
		// Only the Yes button acts, through DeviceScanClickListener; No just closes the dialog.
		new AlertDialog.Builder(this)
		.setPositiveButton(R.string.yes, new DeviceScanClickListener(this))
		.setNegativeButton(R.string.no, null)
		.setTitle(R.string.delete_all_devices)
		.setMessage(R.string.you_sure)
		.show();	
	}
	
	/** Called by the Add Device Button */
	public void addDevice(View v)
	{
		showDeviceDialog(new RokuDevice());
	}
	
	public void close(View v)
	{
		this.finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The adapter position indexes App.devices directly, so the list order must match that
		// list.
		int listPos = menuInfo.position;
		RokuDevice dev = null;
	
		switch (item.getItemId())
		{
		case R.id.mnuDeleteAllDev:
			confirmDeleteAll();
			break;
		case R.id.mnuEditDev:
			dev = this.app.devices.get(listPos);
			showDeviceDialog(dev);
			break;
		case R.id.mnuDeleteDev:
			dev = this.app.devices.get(listPos);
			new DeleteDeviceTask().execute(dev);
			break;
		}
		
		// Every item, known or not, is reported as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get the App.
		this.app = (App) this.getApplication();
	 
		// Setup the Device List Screen and its UI controller.
		this.setContentView(R.layout.dev_act);
		// The adapter is stored on the App, where RefreshRokusTask reaches it to notify changes;
		// onDestroy sets it back to null.
		this.app.deviceAdapter = new DeviceAdapter(this, R.layout.dev_list_itm, this.app.devices);
		
		this.deviceList = (ListView) this.findViewById(R.id.devList);
		// devStatus shows in place of the list while App.devices is empty.
		deviceList.setEmptyView(this.findViewById(R.id.devStatus));
		deviceList.setAdapter(this.app.deviceAdapter);
		deviceList.setOnItemClickListener(new DeviceItemClickListener(this));

		// Setup the Context Menu for the Device List.
		registerForContextMenu(this.deviceList);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (v.getId() == R.id.devList)
		{
			menu.setHeaderTitle(R.string.device);
			this.getMenuInflater().inflate(R.menu.ctx_dev_menu, menu);
			
			int listPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			RokuDevice dev = this.app.devices.get(listPos);
			
			// If discovered, Lock down for editing.
			if (dev.getSerial() != null)
			{
				// Items 1 and 2 are hidden by position, so this depends on the item order in
				// ctx_dev_menu.
				menu.getItem(1).setVisible(false);
				menu.getItem(2).setVisible(false);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.app.deviceAdapter = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The edit dialog is closed whenever the activity leaves the foreground.
		this.dialogs.dismissDialog(this.dialog);
	}

	public void refreshRokus(View v)
	{
		// Without Wi-Fi or the CAST_MOBILE setting, no scan starts and a toast explains why.
		if (this.isNetworkAvailable())
		{
			new RefreshRokusTask().execute();
		}
		else
		{
			//Device is not connected.
			Toast.makeText(this, R.string.no_access, Toast.LENGTH_SHORT).show();
		}
	}
}
