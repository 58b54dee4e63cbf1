/*
 * Adds a timestamp to ListItem so history entries sort newest first. Equality is inherited and
 * compares addresses only, so an address-only entry can serve as a lookup key.
 */
package com.zallezo.rokucast;

import android.graphics.Bitmap;

public class HistoryEntry extends ListItem implements Comparable<HistoryEntry> {
	long timestamp;

	public HistoryEntry(int id, String name, String address, String description, long timestamp) {
		super(id, name, address, description);
		this.timestamp = timestamp;
	}

	public HistoryEntry(String address) {
		super(address);
	}

	public HistoryEntry(String address, long timestamp) {
		super(address);
		this.timestamp = timestamp;
	}

	public HistoryEntry(String address, Bitmap icon, long timestamp) {
		super(null, address, icon);
		this.timestamp = timestamp;
	}

	public HistoryEntry(String address, String name, long timestamp) {
		super(name, address);
		this.timestamp = timestamp;
	}

	public HistoryEntry(String address, String name, Bitmap icon, long timestamp) {
		super(name, address, icon);
		this.timestamp = timestamp;
	}

	public void setTimestamp(long value) {
		timestamp = value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int compareTo(HistoryEntry another) {
		// Returns only the sign of another minus this, so larger timestamps sort first: with this
		// = 100 and another = 200, diff is 100, the result is 1, and this is placed after another.
		long diff = another.timestamp - timestamp;
		return diff > 0 ? 1 : diff < 0 ? -1 : 0;
	}
}
