package com.zallezo.rokucast.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.rokucast.HistoryEntry;
import com.zallezo.rokucast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for retrieving rows for the History list
 */
public class HistoryAdapter extends ArrayAdapter<HistoryEntry> {
	
	/**
	 * Inflater for the custom view
	 */
	private final LayoutInflater inflater;
	/**
	 * Reference to the history activity
	 */
	private final HistoryAct activity;
	/**
	 * The ResID of the layout for the view
	 */
	private final int layoutRes;
	/**
	 * List of history entries
	 */
	private final List<HistoryEntry> entries;

	/**
	 * Constructor
	 * @param context the current context
	 * @param textViewResourceId the layout ID
	 * @param objects the objects to represent in the ListView
	 */
	public HistoryAdapter(Context context, int textViewResourceId, List<HistoryEntry> objects) {
		super(context, textViewResourceId, objects);
		// The context must be a HistoryAct, or this cast throws.
		activity = (HistoryAct) context;
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutRes = textViewResourceId;
		entries = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.bName);
			holder.addressView = (TextView) convertView.findViewById(R.id.bAdrs);
			holder.visitView = (TextView) convertView.findViewById(R.id.bVisit);
			holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null title or null address is shown as "-".
		holder.titleView.setText(entries.get(position).getName() == null ? "-" : entries.get(position).getName());
		holder.addressView.setText(entries.get(position).getAddress() != null ? entries.get(position).getAddress() : "-");
		// A timestamp of 0 is shown as "-". Any other timestamp is read as epoch milliseconds.
		// Locale.US keeps English month names and AM/PM. A new formatter is built for each row.
		holder.visitView.setText(entries.get(position).getTimestamp() != 0 ? new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.US).format(new Date(entries.get(position).getTimestamp())) : "-");
		if (entries.get(position).getIcon() == null) {
			holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.favicon));
		} else {
			holder.iconView.setImageBitmap(entries.get(position).getIcon());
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
		 * TextView to display the URL of the page
		 */
		TextView addressView;
		/**
		 * TextView to display the last visited date
		 */
		TextView visitView;
		/**
		 * ImageView to display the favicon of the page
		 */
		ImageView iconView;
		
	}

}
