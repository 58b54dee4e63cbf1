package com.zallezo.rokucast.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.rokucast.R;

import java.util.List;

/**
 * Adapter to provide layouts for tab drawer
 * @see android.widget.ArrayAdapter
 */
public class TabAdapter extends ArrayAdapter<CastWebView> {
	
	/**
	 * Inflater for the custom view
	 */
	private final LayoutInflater inflater;
	/**
	 * Reference to the browser activity
	 */
	final MainAct activity;
	/**
	 * The ResID of the layout for the view
	 */
	private final int layoutRes;
	/**
	 * List of page tabs
	 */
	private final List<CastWebView> tabs;

	/**
	 * Constructor
	 * @param context the current context
	 * @param textViewResourceId the layout ID
	 * @param objects the objects to represent in the ListView
	 */
	public TabAdapter(Context context, int textViewResourceId, List<CastWebView> objects) {
		super(context, textViewResourceId, objects);
		// The context must be a MainAct, or this cast throws.
		activity = (MainAct) context;
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutRes = textViewResourceId;
		tabs = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tName);
			holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
			holder.tabLayout = convertView.findViewById(R.id.lytTab);
			holder.closeButton = convertView.findViewById(R.id.tabClose);
			// The tab layout is registered for the context menu once per inflated view. Recycled
			// views keep that registration.
			activity.registerForContextMenu(holder.tabLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The select and close listeners and the tag hold the position at bind time, so they are
		// replaced on every bind.
		holder.tabLayout.setOnClickListener(new TabSelectListener(this, position));
		// The tab index is stored as an Integer tag on the tab layout.
		holder.tabLayout.setTag(Integer.valueOf(position));
		holder.closeButton.setOnClickListener(new TabCloseListener(this, position));
		holder.titleView.setText(tabs.get(position).getTitle());
		// Tabs without a favicon show the default favicon drawable.
		if (tabs.get(position).getFavicon() == null) {
			holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.favicon));
		} else {
			holder.iconView.setImageBitmap(tabs.get(position).getFavicon());
		}
		return convertView;
	}


	/**
	 * ViewHolder for optimizing list scrolling
	 */
	static class ViewHolder {
		
		/**
		 * TextView to display the title of the page
		 */
		TextView titleView;
		/**
		 * ImageView to display the favicon of the page
		 */
		ImageView iconView;
		/**
		 * View containing a tab
		 */
		View tabLayout;
		/**
		 * View to close the tab
		 */
		View closeButton;
		
	}

}
