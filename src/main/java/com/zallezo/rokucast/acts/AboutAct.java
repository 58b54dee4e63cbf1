/*
 * Shows the About screen: a title that changes once the App reports ready, the installed version,
 * and a block of HTML links that respond to taps. A new intent delivered to this existing instance
 * can carry the app's share URI, which opens the system chooser for a plain-text share.
 */
package com.zallezo.rokucast.acts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zallezo.rokucast.App;
import com.zallezo.rokucast.R;

public class AboutAct extends Activity
{
	public void close(View v)
	{
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_dlg);
		
		// The layout's default title stays unless the App flag ready is set.
		if (((App)this.getApplication()).ready) 
		{
	        TextView name = (TextView) this.findViewById(R.id.txtApp);
	        name.setText(R.string.radical_title);			
		}
		
		// This is the fallback shown if the package lookup throws NameNotFoundException.
		String version = "1.0";
		
		try
		{
			version = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
			Log.e("ROKUCAST", "AboutAct.onCreate.getPackageInfo", nnfe);
		}
		
        TextView txtVersion = (TextView) this.findViewById(R.id.txtVersion);
        txtVersion.setText(this.getString(R.string.version, version));
        TextView links = (TextView) this.findViewById(R.id.txtLinks);
        links.setText(Html.fromHtml(this.getString(R.string.links)));
        // Without LinkMovementMethod the HTML links would render but not respond to taps.
        links.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		try
		{
			String data = intent.getDataString();
			
			// Comparing from the constant side means a null data string just fails the test
			// instead of throwing.
			if ("com.zallezo.rokucast://shareApp".equals(data))
			{
				// Share the App.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.share_sub));
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.share_msg));
				this.startActivity(Intent.createChooser(sendIntent, this.getString(R.string.share_using)));
			}
		}
		catch (Exception ex)
		{
			Log.e("ROKUCAST", "AboutAct.onNewIntent", ex);
		}
	}
}
