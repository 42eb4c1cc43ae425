package com.solnolia.electric_screen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app on Robolectric, the host that stands in for a device: launches MainActivity as the
 * launcher would, holds a touch at -Dtouch=x,y if given, and draws the screen into target/screen.png.
 * Run with: mvn -B test -Dtest=Launcher -Dtouch=120,200
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Log output, such as the ad stub's "show", goes to the build output.
		ShadowLog.stream = System.out;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).create().start().resume()
				.visible().get();
		// Runs posted work, such as the ad load callback, before the touch and the drawing.
		shadowOf(Looper.getMainLooper()).idle();

		String touch = System.getProperty("touch");
		if (touch != null) {
			// The value must be "x,y". A missing comma throws ArrayIndexOutOfBoundsException, and
			// a value that is not a number throws NumberFormatException.
			String[] xy = touch.split(",");
			long now = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
					Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
		}

		View screen = activity.getWindow().getDecorView();
		// visible() attaches the window, so the decor view has a size. createBitmap rejects a
		// width or height of 0. NATIVE graphics mode makes draw paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
