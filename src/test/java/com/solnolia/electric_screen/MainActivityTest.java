/*
 * Robolectric tests of MainActivity's drawing, touch, vibration, sound, settings and ad behaviour.
 * A shadow SoundPool records stop and release calls. draw() calls DrawView's onDraw on a fresh
 * Canvas whose shadow records every path, so path counts and points can be checked. Path counts
 * come in threes: 12 for the four borders, and 24 more for eight lightnings to a held finger.
 * Touches are dispatched to the activity, and the lifecycle is driven through the controller.
 */
package com.solnolia.electric_screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elrilin.electric_screen.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = MainActivityTest.StoppableSoundPool.class)
public class MainActivityTest {

	/** Also records what SoundPool does natively: stop and release. */
	@Implements(SoundPool.class)
	public static class StoppableSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids passed to stop, in call order.
		 */
		List<Integer> stopped = new ArrayList<Integer>();
		/**
		 * Set once release is called, and never cleared afterwards.
		 */
		boolean released;

		@Implementation
		protected void stop(int pStreamId) {
			stopped.add(pStreamId);
		}

		@Implementation
		protected void release() {
			released = true;
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Vibrator vibrator;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private DrawView drawView() {
		// The DrawView is found as the first child of the content view, so a view replaced on
		// resume is found the same way.
		return (DrawView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the screen; each lightning is drawn as three paths: two glows and a core. */
	private ShadowCanvas draw() {
		Canvas canvas = new Canvas();
		// onDraw is called directly, so nothing depends on layout or a real draw pass; the shadow
		// canvas keeps each path with its paint in draw order.
		drawView().onDraw(canvas);
		return shadowOf(canvas);
	}

	/**
	 * True only if the path has a point exactly at the given integer coordinates, such as a
	 * lightning's start or end; points lying between recorded points do not match.
	 */
	private static boolean passesThrough(ShadowCanvas pCanvas, int pPath, int pX, int pY) {
		for (ShadowPath.Point p : shadowOf(pCanvas.getDrawnPath(pPath)).getPoints())
			if (p.getX() == pX && p.getY() == pY)
				return true;
		return false;
	}

	private void touch(int pAction, int pX, int pY) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the last argument is the meta state.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, pAction, pX, pY, 0));
	}

	private StoppableSoundPool soundPool() {
		// Shadow.extract returns the shadow attached to the activity's pool, which is a
		// StoppableSoundPool because of the Config on this class.
		return Shadow.extract(activity.soundPool);
	}

	@Test
	public void launchIsFullScreenWithBorderLightningRedrawnEvery30msWhileShown() {
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// four border lightnings, each from corner to corner
		ShadowCanvas canvas = draw();
		// Four border lightnings with three paths each.
		assertEquals(12, canvas.getPathPaintHistoryCount());
		// The bottom edge is the screen height minus the status bar height that the activity
		// records.
		int right = Config.screenWidth, bottom = Config.screenHeight - activity.statusBarHeight;
		// Corner i connects to corner i+1, wrapping with % 4, so lightning 3 runs from bottom-left
		// back to the first entry; path i*3 is the first of lightning i's three paths.
		int[][] corners = { { -1, -1 }, { right, 0 }, { right + 1, bottom }, { 0, bottom } };
		for (int i = 0; i < 4; i++) {
			int[] from = corners[i], to = corners[(i + 1) % 4];
			assertTrue(passesThrough(canvas, i * 3, from[0], from[1]) && passesThrough(canvas, i * 3, to[0], to[1]));
		}

		for (int frame = 0; frame < 2; frame++) {
			shadowOf(drawView()).clearWasInvalidated();
			// Each 30 ms of idle time on the main looper must bring one invalidate.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			assertTrue(shadowOf(drawView()).wasInvalidated());
		}

		// a view replaced on resume, or left when the activity ends, is redrawn no more
		DrawView replaced = drawView();
		controller.pause().resume();
		DrawView last = drawView();
		// The first idle runs any redraw already scheduled before the flags are cleared; the next
		// 60 ms covers two periods, and neither view may be invalidated in them.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		shadowOf(replaced).clearWasInvalidated();
		shadowOf(last).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertFalse(shadowOf(replaced).wasInvalidated() || shadowOf(last).wasInvalidated());
	}

	@Test
	public void touchDrawsLightningToTheFingerUntilRelease() {
		touch(MotionEvent.ACTION_DOWN, 120, 200);
		ShadowCanvas canvas = draw();
		// eight lightnings to the finger, then the four borders
		assertEquals(36, canvas.getPathPaintHistoryCount());
		// The finger lightnings are drawn first, as paths 0 to 23, and each passes through the
		// touch point.
		for (int i = 0; i < 24; i++)
			assertTrue(passesThrough(canvas, i, 120, 200));

		// A move shifts every finger lightning to the new point.
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		canvas = draw();
		for (int i = 0; i < 24; i++)
			assertTrue(passesThrough(canvas, i, 200, 300));

		// on the top edge, near the top-right corner
		touch(MotionEvent.ACTION_MOVE, Config.screenWidth - 2, 0);
		canvas = draw();
		for (int i = 0; i < 24; i++)
			assertTrue(passesThrough(canvas, i, Config.screenWidth - 2, 0));

		touch(MotionEvent.ACTION_UP, 200, 300);
		// After release only the 12 border paths are left.
		assertEquals(12, draw().getPathPaintHistoryCount());
	}

	@Test
	public void vibratesWhileTouchingUntilReleaseOrPause() {
		touch(MotionEvent.ACTION_DOWN, 120, 200);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Repeat index 1 loops the pattern from its second entry: after the initial 0 ms delay,
		// the vibrator runs 10 ms on and 100 ms off until it is cancelled.
		assertEquals(1, shadowOf(vibrator).getRepeat());
		assertArrayEquals(new long[] { 0, 10, 100 }, shadowOf(vibrator).getPattern());
		touch(MotionEvent.ACTION_UP, 120, 200);
		assertFalse(shadowOf(vibrator).isVibrating());

		touch(MotionEvent.ACTION_DOWN, 120, 200);
		assertTrue(shadowOf(vibrator).isVibrating());
		controller.pause();
		// Pausing stops vibration even while the finger is still down.
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void soundLoopsWhileTouchingAndThePoolIsReleasedOnDestroy() {
		touch(MotionEvent.ACTION_DOWN, 120, 200);
		// A loop value of -1 plays the sound until it is stopped.
		assertEquals(-1, soundPool().getResourcePlaybacks(R.raw.electric).get(0).loop);
		assertTrue(soundPool().stopped.isEmpty());
		touch(MotionEvent.ACTION_UP, 120, 200);
		// Releasing the touch makes exactly one stop call.
		assertEquals(1, soundPool().stopped.size());

		assertFalse(soundPool().released);
		controller.pause().stop().destroy();
		// The pool is released only when the activity is destroyed.
		assertTrue(soundPool().released);
	}

	@Test
	public void settingsAreReadOnResume() {
		// This is the default colour of the first path, before any setting is written.
		assertEquals(0x77A6E3FF, draw().getDrawnPathPaint(0).getColor());

		// commit writes synchronously, so the values are stored before the resume reads them.
		activity.getSharedPreferences(activity.getString(R.string.preference_name), 0).edit()
				.putString(activity.getString(R.string.preference_color), "red")
				.putBoolean(activity.getString(R.string.preference_vibration), false)
				.putBoolean(activity.getString(R.string.preference_borders_effect), false)
				.putBoolean(activity.getString(R.string.preference_sound), false).commit();
		// Settings are read on resume, so this pause and resume makes them take effect.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// With borders off, nothing is drawn until a touch.
		assertEquals(0, draw().getPathPaintHistoryCount());
		touch(MotionEvent.ACTION_DOWN, 120, 200);
		ShadowCanvas canvas = draw();
		// Only the eight finger lightnings are drawn, with three paths each.
		assertEquals(24, canvas.getPathPaintHistoryCount());
		assertEquals(0x77FF6F6F, canvas.getDrawnPathPaint(0).getColor());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(soundPool().wasResourcePlayed(R.raw.electric));
	}

	@Test
	public void interstitialAdIsShownOnceLoaded() {
		// The ad's loaded callback is posted to the main looper, so idling runs it; the show call
		// that follows leaves a log entry with message show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}
}
