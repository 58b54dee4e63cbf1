package com.zallezo.rokucast.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.rokucast.ListItem;
import com.zallezo.rokucast.R;

import java.util.List;

/**
 * Custom ArrayAdapter for managing bookmarks
 */
public class BookmarkAdapter extends ArrayAdapter<ListItem> {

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
	 * The filter for filtering results
	 */
	private Filter filter = new ItemFilter(this);
	/**
	 * List of items shown in the list
	 */
	List<ListItem> items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param textViewResourceId the layout ID
	 * @param objects the objects to represent in the ListView
	 */
	public BookmarkAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
		super(context, textViewResourceId, objects);
		// The context must be a MainAct, or this cast throws.
		activity = (MainAct) context;
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutRes = textViewResourceId;
		// This is the same list given to super. ItemFilter changes its contents in place, and that
		// changes what the adapter shows.
		items = objects;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.dName);
			holder.addressView = (TextView) convertView.findViewById(R.id.dAdrs);
			holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
			holder.container = convertView.findViewById(R.id.lytDrop);
			// The container is registered for the context menu only once, when its view is
			// inflated. Recycled views keep that registration.
			activity.registerForContextMenu(holder.container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null name or null address is shown as "-".
		holder.nameView.setText(items.get(position).getName() == null ? "-" : items.get(position).getName());
		holder.addressView.setText(items.get(position).getAddress() != null ? items.get(position).getAddress() : "-");
		// New listeners are set on every bind because the container is reused for other rows.
		holder.container.setOnClickListener(new DeviceClickHandler(this));
		holder.container.setOnLongClickListener(new DeviceLongClickListener(this));
		// The row's item is stored as the container tag, so it follows the view when the view is
		// reused.
		holder.container.setTag(items.get(position));
		// Items without an icon get the default favicon drawable.
		if (items.get(position).getIcon() == null) {
			holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.favicon));
		} else {
			holder.iconView.setImageBitmap(items.get(position).getIcon());
		}
		return convertView;
	}


	/**
	 * ViewHolder for optimizing list scrolling
	 */
	static class ViewHolder {

		/**
		 * TextView to display the name of the bookmark
		 */
		TextView nameView;
		/**
		 * TextView to display the address of the bookmark
		 */
		TextView addressView;
		/**
		 * ImageView to display the favicon of the bookmark
		 */
		ImageView iconView;
		/**
		 * The layout to be clicked
		 */
		View container;

	}

}
