/*
 * Checks the bookmark dialog's name and address fields when clicked. If both are present, it
 * copies them into the dialog's bookmark, runs the activity's SaveBookmarkTask on it and closes
 * the dialog.
 */
package com.zallezo.rokucast.acts;

import android.view.View;
import android.widget.Toast;

import com.zallezo.rokucast.R;

/**
 * Listener for saving a bookmark
 */
class BookmarkSaveListener implements View.OnClickListener {

	/**
	 * Reference to the BookmarkDialogShow
	 */
	final BookmarkDialogShow dialog;

	/**
	 * Constructor
	 * @param dialog Reference to the BookmarkDialogShow
	 */
	BookmarkSaveListener(BookmarkDialogShow dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// If either field reads back as null, only a toast is shown, and the dialog stays open for
		// correction.
		if (dialog.activity.util.readText(dialog.view, R.id.bkName) == null || dialog.activity.util.readText(dialog.view, R.id.bkAdrs) == null) {
			Toast.makeText(dialog.activity, R.string.enter_bkval, Toast.LENGTH_SHORT).show();
		} else {
			dialog.bookmark.setName(dialog.activity.util.readText(dialog.view, R.id.bkName));
			dialog.bookmark.setAddress(dialog.activity.util.readText(dialog.view, R.id.bkAdrs));
			dialog.activity.new SaveBookmarkTask().execute(dialog.bookmark);
			dialog.dialog.dismiss();
		}
	}

}
