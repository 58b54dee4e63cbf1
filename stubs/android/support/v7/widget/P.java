// Stand-in for the support library's PopupMenu listener holder, under the name the app's code
// uses: b_2 is the menu item click listener.
package android.support.v7.widget;

import android.view.MenuItem;

public interface P {

	interface b_2 {
		boolean onMenuItemClick(MenuItem item);
	}
}
