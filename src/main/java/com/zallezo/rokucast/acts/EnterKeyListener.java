/*
 * Loads the typed address when Enter goes down in a text field. If the previous key event on the
 * same view was a Ctrl key, it normalizes the text first.
 */
package com.zallezo.rokucast.acts;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class EnterKeyListener implements View.OnKeyListener
{
	final MainAct activity;
	/**
	 * Both fields keep the last key code and view id across calls, which is how a Ctrl-then-Enter
	 * sequence is detected.
	 */
	private int lastKeyCode; 
	private int lastViewId; 
	
	EnterKeyListener(MainAct act) { activity = act; }

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		boolean enter = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			enter = true;
			TextView tv = (TextView)view;
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (lastViewId == tv.getId() && (lastKeyCode == KeyEvent.KEYCODE_CTRL_LEFT || lastKeyCode == KeyEvent.KEYCODE_CTRL_RIGHT))
					tv.setText(activity.util.normalize(tv.getText().toString()));
				activity.loadTypedUrl(tv);
			}
		}

		lastViewId = view.getId();
		lastKeyCode = keyCode;

		// Returns true for Enter, both down and up, so the field does not handle Enter itself,
		// while other keys fall through.
		return enter;
	}
}
