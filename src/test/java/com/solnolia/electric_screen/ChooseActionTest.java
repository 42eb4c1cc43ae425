/*
 * Robolectric tests for the Choose Action dialog that the back key opens on MainActivity. Each
 * test launches a fresh activity, opens the dialog with pressBack and clicks one of its three
 * items by index: 0 rates, 1 opens settings, 2 exits. Results are read from the next started
 * intent, the latest toast and the shared preferences the activity writes. For Exit, a
 * SecurityException thrown by a temporary security manager shows whether System.exit was called.
 */
package com.solnolia.electric_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elrilin.electric_screen.R;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActionTest {

	/**
	 * Kept so a test can drive the lifecycle, for example pausing and resuming so the activity
	 * rereads its settings.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// setup runs create, start and resume and makes the activity visible, so key and touch
		// events reach its views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Sends a full back press, down then up, as a device delivers it, and returns the most
	 * recently created dialog.
	 */
	private AlertDialog pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int closeCount() {
		// Reads the counter from the preferences file named here; a missing value reads as 0, and
		// both rate paths expect it to be set to -1.
		return activity.getSharedPreferences("com.denebolalab.electric_screen", 0).getInt("closeCount", 0);
	}

	/** Clicks Exit; tells whether it called System.exit(0), which is caught. */
	private boolean exit() {
		// The caller's manager is saved here and put back in finally, so later tests run without
		// this one.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {

			// Allows every other check, so only exit is intercepted; the default checks could
			// refuse other actions, including restoring the previous manager.
			@Override
			public void checkPermission(Permission pPermission) {
			}

			@Override
			public void checkExit(int pStatus) {
				// Turns System.exit into an exception that carries the status, so the JVM running
				// the tests keeps going and the status can be checked.
				throw new SecurityException("exit " + pStatus);
			}
		});
		try {
			// Item 2 is Exit; a normal return means the click finished without calling exit.
			shadowOf(pressBack()).clickOnItem(2);
			return false;
		} catch (SecurityException e) {
			// Any other status, for example exit 1, counts as false.
			return e.getMessage().equals("exit 0");
		} finally {
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void backKeyOpensChooseAction() {
		AlertDialog dialog = pressBack();
		assertTrue(dialog.isShowing());
		assertEquals("Choose Action", shadowOf(dialog).getTitle());
		// The items are listed in display order, and their indexes are what clickOnItem uses in
		// the other tests.
		assertEquals(Arrays.asList("Rate this app", "Settings", "Exit"),
				Arrays.asList(shadowOf(dialog).getItems()));
	}

	@Test
	public void rateThisAppOpensTheMarket() {
		shadowOf(pressBack()).clickOnItem(0);
		// With the default Robolectric setup, an intent that nothing resolves is still recorded as
		// started, so the market intent can be read back.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elrilin.electric_screen", market.getDataString());
		// Rating sets the close counter to -1 whether or not the market could be opened.
		assertEquals(-1, closeCount());
	}

	@Test
	public void rateThisAppWithoutMarketShowsAToast() {
		// Makes startActivity fail for intents that no installed activity can handle, as on a
		// device without a market app, so the activity's fallback toast runs.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(pressBack()).clickOnItem(0);
		assertEquals(activity.getString(R.string.unable_to_find_market), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, closeCount());
	}

	@Test
	public void exitOpensTheRateScreenOnlyTheFirstTime() {
		// the first time the app stays alive for the rate screen and only the main screen closes
		assertFalse(exit());
		assertTrue(activity.isFinishing());
		Intent rate = shadowOf(activity).getNextStartedActivity();
		// The rate screen is started, and myBoolean is set in the default preferences, which the
		// second run below reads.
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("myBoolean", false));

		// A new activity on the same application reads myBoolean as true, so its Exit calls
		// System.exit(0) and starts no rate screen.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(exit());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingsChangedOnTheSettingsScreenTakeEffect() {
		// Item 1 is Settings; its intent is then used to build the real PreferencesActivity.
		shadowOf(pressBack()).clickOnItem(1);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
		PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
		ListView list = screen.getListView();

		// colour (item 0): choose Green in its list; vibration (item 1): turn off
		list.performItemClick(null, 0, 0);
		// Idling lets the list preference's dialog show before it is read; clickOnItem(1) picks
		// its second entry.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// Pausing and resuming makes MainActivity reread the settings file, and idling runs
		// anything it posts.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The value is checked in the file that PreferencesActivity writes to, named by
		// preference_name.
		assertEquals("green", activity.getSharedPreferences(activity.getString(R.string.preference_name), 0)
				.getString(activity.getString(R.string.preference_color), null));
		long now = SystemClock.uptimeMillis();
		// With the default settings this touch would vibrate; the vibrator stays off only because
		// vibration was turned off above.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 200, 0));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
