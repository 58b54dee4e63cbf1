package com.zallezo.rokucast.acts;

import android.view.View;

import com.zallezo.rokucast.ListItem;

/**
 * Click handler to be called when the user long-presses a bookmark
 *
 */
class DeviceLongClickListener implements View.OnLongClickListener {
    final BookmarkAdapter holder;

    DeviceLongClickListener(BookmarkAdapter holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View coView) {
        // Uses the ListItem in the view's tag. Returning true stops the long press from also
        // firing a click.
        holder.activity.showBookmarkMenu((ListItem) coView.getTag());
        return true;
    }
}
