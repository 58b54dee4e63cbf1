package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class BookmarkReloadClick implements DialogInterface.OnClickListener
{
	// Constructor.
	BookmarkReloadClick(MainAct parent)
	{	
		this.activity = parent;
	}
	
	// Dialog Click Implementation.
	public void onClick(DialogInterface dialog, int which)
	{
        // DeleteAllBookmarksTask is an inner class of MainAct, so it needs the activity instance to
        // be created.
        this.activity.new DeleteAllBookmarksTask().execute();
	}

	/** The Main Activity */
	final MainAct activity;
	
}
