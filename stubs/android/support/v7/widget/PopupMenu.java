// Stand-in for the support library's PopupMenu: a thin wrapper that hands on to the platform's
// android.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
	private final android.widget.PopupMenu menu;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public PopupMenu(Context context, View anchor) {
		// Shows the platform's popup, whereas the support class draws its own AppCompat popup.
		menu = new android.widget.PopupMenu(context, anchor);
	}

	public MenuInflater getMenuInflater() {
		return menu.getMenuInflater();
	}

	public Menu getMenu() {
		return menu.getMenu();
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		menu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.onMenuItemClick(item);
			}
		});
	}

	public void show() {
		menu.show();
	}
}
