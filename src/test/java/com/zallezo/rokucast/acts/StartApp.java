/*
 * Reports rather than asserts: it performs one full start and leaves a PNG and four printed lines.
 * Host setup comes before the launch, the connectivity broadcast comes after it, and drawing waits
 * for the Roku toast. Native graphics mode lets draw() put real pixels into the bitmap.
 */
package com.zallezo.rokucast.acts;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zallezo.rokucast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric is the host. It offers Wi-Fi and the billing stand-in,
 * launches MainAct from the manifest's launcher entry, announces the network (the app scans for
 * Roku devices), then saves a screenshot of the screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.wifi(true);
		Host.installBilling();
		MainAct act = Host.launch(null).get();
		Host.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Blocks until the latest toast mentions Roku, so the printed devices line is that toast.
		Host.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Roku"));
		AlertDialog dialog = Host.dialog();

		View screen = act.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		// A dialog has its own window outside the activity's decor view, so it is measured, laid
		// out and drawn by hand.
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// The dialog is 90% wide and at most 80% tall: on a 1080 by 1920 screen that is 972
			// wide and no more than 1536 tall.
			int width = screen.getWidth() * 9 / 10;
			top.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.getHeight() * 8 / 10, View.MeasureSpec.AT_MOST));
			top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
			canvas.drawColor(Color.argb(110, 0, 0, 0));
			// Centres the dialog; with 1080 and 972 the x offset is 54.
			canvas.translate((screen.getWidth() - width) / 2f, (screen.getHeight() - top.getMeasuredHeight()) / 2f);
			top.draw(canvas);
		}
		File file = new File("target/screenshot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("screenshot: " + file);
		System.out.println("address bar: " + ((TextView) act.findViewById(R.id.adrs)).getText());
		System.out.println("devices: " + ShadowToast.getTextOfLatestToast());
		System.out.println("dialog on top: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none"));
	}
}
