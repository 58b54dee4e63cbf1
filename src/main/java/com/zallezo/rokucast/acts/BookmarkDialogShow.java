package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zallezo.rokucast.ListItem;

/**
 * The positive button exists only once the dialog is shown, so the save handler is attached here.
 */
class BookmarkDialogShow implements DialogInterface.OnShowListener
{
	// Constructor.
	BookmarkDialogShow(MainAct parent, AlertDialog dialog, View view, ListItem item)
	{
		this.activity = parent;
		this.dialog = dialog;
		this.view = view;
		this.bookmark = item;
	}

	// OnShowListener Implementation.
	public void onShow(DialogInterface dialog) 
	{
		// A listener set on the Button itself replaces the builder's, so a click does not close
		// the dialog automatically.
		this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new BookmarkSaveListener(this));
	}
	
	/** The Main Activity */
	final MainAct activity;

	/** The Dialog */
	final AlertDialog dialog;

	/** The Layout View with the Editable Fields */
	final View view;
	
	/** The Bookmarked Item being edited */
	final ListItem bookmark;
	
}
