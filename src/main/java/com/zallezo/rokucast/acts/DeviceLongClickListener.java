package com.zallezo.rokucast.acts;

import android.view.View;

import com.zallezo.rokucast.ListItem;

/**
 * Click handler to be called when the user long-presses a bookmark
 *
 */
class DeviceLongClickListener implements View.OnLongClickListener {
    final BookmarkAdapter adapter;

    DeviceLongClickListener(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        // Uses the ListItem in the view's tag. Returning true stops the long press from also
        // firing a click.
        adapter.activity.showBookmarkMenu((ListItem) view.getTag());
        return true;
    }
}
