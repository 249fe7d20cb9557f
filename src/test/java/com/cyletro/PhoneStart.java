/*
 * Starts the launcher the way a user would, with external storage mounted and a server serving
 * stubs/data. It then prints every non-empty text on the screen and saves a PNG of the window to
 * target/cyletro.png. Native graphics mode makes drawing the view produce real pixels.
 */
package com.cyletro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of the start (README): the stand-in serves stubs/data, the phone's storage is
 * mounted, and the launcher opens as a user would start it; its texts are printed and its screen
 * is written to target/cyletro.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
	@Test
	public void start() throws Exception {
		hko.ObservatoryServer.start(new File("stubs/data"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.cyletro", "com.cyletro.cyletro");
		cyletro a = Robolectric.buildActivity(cyletro.class, launch).setup().get();
		TextView temperature = (TextView) a.findViewById(R.id.temperature);
		// Polls up to 200 times, 50 ms apart (about ten seconds), for the temperature text that
		// the worker posts back. The test continues even if none arrives.
		for (int i = 0; i < 200 && temperature.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		print(a.getWindow().getDecorView());
		View root = a.getWindow().getDecorView();
		// The bitmap takes the size the decor view has after setup.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/cyletro.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/cyletro.png");
	}

	/**
	 * Walks the view tree depth first and prints each TextView that has text.
	 */
	static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) print(((android.view.ViewGroup) v).getChildAt(i));
		}
	}
}
