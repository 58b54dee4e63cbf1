package com.zallezo.rokucast.acts;

import android.view.View;

import com.zallezo.rokucast.ListItem;

/**
 * Click handler to be called when the user touches a bookmark
 */
class DeviceClickHandler implements View.OnClickListener {
    final BookmarkAdapter holder;

    DeviceClickHandler(BookmarkAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View coView) {
        // Each bookmark view's tag must hold its ListItem; any other tag type throws
        // ClassCastException.
        holder.activity.loadBookmark((ListItem) coView.getTag());
    }
}
