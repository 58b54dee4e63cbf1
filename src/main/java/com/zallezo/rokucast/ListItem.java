/*
 * Holds a named address with an optional description, icon and database id; id stays -1 when a
 * constructor does not supply one. Equality depends only on the address.
 */
package com.zallezo.rokucast;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ListItem implements Serializable {
	private String name;
	private String address;
	private String description;
	private Bitmap icon;
	private int id = -1;

	public ListItem() {

	}

	public ListItem(int id, String name, String address, String description) {
		this(id, name, address, description, null);
	}

	public ListItem(int id, String name, String address, String description, Bitmap icon) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.description = description;
		this.icon = icon;
	}

	public ListItem(String address) {
		this(-1, null, address, null, null);
	}

	public ListItem(String name, String address) {
		this(-1, name, address, null, null);
	}

	public ListItem(String name, String address, Bitmap icon) {
		this(-1, name, address, null, icon);
	}

	public String getAddress() {
		return address;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Items with different names or ids are equal when their addresses match. An item whose
	 * address is null equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		return getAddress() != null ? getAddress().equals(((ListItem) o).getAddress()) : false;
	}
}
