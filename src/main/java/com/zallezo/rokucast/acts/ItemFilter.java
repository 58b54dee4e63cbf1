package com.zallezo.rokucast.acts;

import android.widget.Filter;

import com.zallezo.rokucast.HistoryEntry;
import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A {@link Filter} for displaying/filtering results based on the user's query
 */
class ItemFilter extends Filter {

	/**
	 * Reference to adapter
	 */
	final BookmarkAdapter adapter;

	/**
	 * Constructor
	 * @param adapter the adapter to use
	 */
	ItemFilter(BookmarkAdapter adapter) {
		this.adapter = adapter;
	}

	/* (non-Javadoc)
	 * @see android.widget.Filter#convertResultToString(java.lang.Object)
	 */
	@Override
	public CharSequence convertResultToString(Object result) {
		CharSequence str = super.convertResultToString(result);
		if (result != null) {
			// For a non-null result the address replaces the default string, so picking a
			// suggestion supplies its URL.
			str = ((ListItem) result).getAddress();
		}
		return str;
	}

	/* (non-Javadoc)
	 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		List<ListItem> matches = new ArrayList<ListItem>();
		if (constraint != null) {
			String query = constraint.toString().toLowerCase(Locale.US);
			String strippedQuery = query.replaceAll("(https?://|file:///)?(www\\.)?", "");
			for (ListItem itm : adapter.activity.getBookmarks()) {
				// An exact address match clears what was gathered so far and ends this loop only.
				// The history loop below still runs and can add entries.
				if (query.equalsIgnoreCase(itm.getAddress())) {
					matches.clear();
					break;
				}
				// Address matching needs at least three characters after stripping, so "ww" alone
				// matches by name only.
				if ((!matches.contains(itm) && itm.getName() != null && (itm.getName().toLowerCase(Locale.US).startsWith(query) || itm.getName().toLowerCase(Locale.US).contains(" " + query))) || (!matches.contains(itm) && strippedQuery.length() > 2 && itm.getAddress() != null && itm.getAddress().toLowerCase(Locale.US).replaceAll("(https?://|file:///)?(www\\.)?", "").startsWith(strippedQuery))) {
					matches.add(itm);
				}
			}
			// The loop walks a copy of the history entries rather than the manager's own list.
			List<HistoryEntry> entries = new ArrayList<HistoryEntry>(HistoryManager.getInstance().getEntries());
			for (HistoryEntry entry : entries) {
				if (query.equalsIgnoreCase(entry.getAddress())) {
					matches.clear();
					break;
				}
				if ((!matches.contains(entry) && entry.getName() != null && (entry.getName().toLowerCase(Locale.US).startsWith(query) || entry.getName().toLowerCase(Locale.US).contains(" " + query))) || (!matches.contains(entry) && strippedQuery.length() > 2 && entry.getAddress() != null && entry.getAddress().toLowerCase(Locale.US).replaceAll("(https?://|file:///)?(www\\.)?", "").startsWith(strippedQuery))) {
					matches.add(entry);
				}
			}
		}
		FilterResults results = new FilterResults();
		results.count = matches.size();
		results.values = matches;
		return results;
	}

	/* (non-Javadoc)
	 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// When nothing matches, the adapter keeps its current items unchanged.
		if (results != null && results.count > 0) {
			adapter.items.clear();
			adapter.items.addAll((ArrayList<ListItem>) results.values);
			adapter.notifyDataSetChanged();
		}
	}

}
