package com.zallezo.rokucast.acts;

import android.view.View;

import com.zallezo.rokucast.ListItem;

/**
 * Click handler to be called when the user touches a bookmark
 */
class DeviceClickHandler implements View.OnClickListener {
    final BookmarkAdapter adapter;

    DeviceClickHandler(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Each bookmark view's tag must hold its ListItem; any other tag type throws
        // ClassCastException.
        adapter.activity.loadBookmark((ListItem) view.getTag());
    }
}
