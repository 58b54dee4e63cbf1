/*
 * Describes a device by serial, location URL, display name and database id. Devices sort by name
 * and are equal when their serials match.
 */
package com.zallezo.rokucast;

import java.io.Serializable;

public class RokuDevice implements Serializable, Comparable<RokuDevice> {
	private String serial = null;
	private String location = null;
	private String name = null;
	private int id = -1;

	public RokuDevice() {
		
	}

	public RokuDevice(int id, String serial, String location, String name) {
		this.id = id;
		this.serial = serial;
		this.location = location;
		this.name = name;
	}

	public RokuDevice(String serial, String location) {
		this(-1, serial, location, null);
	}

	@Override
	public int compareTo(RokuDevice another) {
		// A device with no name sorts as an empty name.
		String mine = getName() == null ? "" : getName();
		return mine.compareTo(another.getName() == null ? "" : another.getName());
	}

	public String getHost() {
		return location != null ? location.replaceAll("http://", "").replaceAll(":8060/", "") : location;
	}

	public void setName(String value) {
		name = value;
	}

	public String getEcpUrl() {
		// A device without a serial gets a URL rebuilt from its host; a device with a serial
		// returns its location unchanged.
		return serial == null ? "http://" + getHost() + ":8060/" : location;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSerial() {
		return serial;
	}

	@Override
	public boolean equals(Object o) {
		// With a null serial, the device equals no other device.
		return getSerial() != null ? getSerial().equals(((RokuDevice) o).getSerial()) : false;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return name;
	}
}
