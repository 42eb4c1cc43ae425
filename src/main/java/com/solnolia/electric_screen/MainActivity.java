/*
 * Hosts the lightning view in a full-screen, title-less window. onCreate measures display and
 * status bar, requests an interstitial ad shown once loaded, and loads the touch sound that
 * DrawView plays through public fields. Each onResume builds a fresh DrawView and reloads
 * settings. Back opens a rate, settings or exit dialog.
 */
package com.solnolia.electric_screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elrilin.electric_screen.R;

public class MainActivity extends Activity {

	/** COMMON PART **/

	private String			TAG				= this.getClass().getName().substring(Config.PACK.length());

	private boolean			LOG				= true;

	/**
	 * Read by DrawView's corner setup, so it is set in onCreate before onResume builds the view.
	 */
	public int				statusBarHeight;

	private Context			context;

	private DrawView		drawView;

	/**
	 * Public so DrawView can play and stop the touch sound; touchSound is the id returned by load.
	 */
	public SoundPool		soundPool;
	public int				touchSound;

	/** AD PART **/

	private static final String	AD_UNIT_ID	= "YOUR_AD_UNIT_ID";
	private InterstitialAd		interstitialAd;
	public int					closeCount;

	public boolean				myBooleann	= false;

	
	/** SHARED PREFERENCES PART **/

	SharedPreferences			preferences;
	SharedPreferences.Editor	editor;
	/**
	 * Mirrors the stored "myBoolean" flag, set once the exit path has shown the rate screen.
	 */
	public boolean				rateScreenShown	= false;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// This must precede any content; the content is only set in onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/** COMMON PART **/

		if (LOG)
			Log.e(TAG, "onCreate");

		context = this;

		/** AD PART **/

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("").build();

		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.d("", "onAdLoaded");
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					Log.d("", "");
				}
			}

		});

		/** SHARED PREFERENCES PART **/

		preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		editor = preferences.edit();

		rateScreenShown = preferences.getBoolean("myBoolean", false);

		// Both run before onResume creates DrawView, which reads Config's screen size and
		// statusBarHeight.
		initScreenResolution();
		statusBarHeight = getStatusBarHeight();

		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		touchSound = soundPool.load(this, R.raw.electric, 1);
	}

	@Override
	protected void onResume() {
		if (LOG)
			Log.e(TAG, "onResume");
		super.onResume();

		// Replacing the content view detaches the previous DrawView, ending its refresh loop.
		drawView = new DrawView(this);
		setContentView(drawView);

		// Picks up choices that may have changed while PreferencesActivity was in front.
		drawView.updateSettings();

	}

	@Override
	protected void onPause() {
		if (LOG)
			Log.e(TAG, "onPause");
		super.onPause();
		// The touch vibration repeats until cancelled, so it is stopped when the activity leaves
		// the foreground.
		drawView.stopVibrate();
	}

	@Override
	protected void onDestroy() {
		if (LOG)
			Log.e(TAG, "onDestroy");
		super.onDestroy();
		soundPool.release();
	}

	
	@Override
	public void onBackPressed() {
		if (LOG)
			Log.e(TAG, "onBackPressed");

		showDialog();
	}


	@SuppressLint("NewApi")
	private void initScreenResolution() {
		if (LOG)
			Log.e(TAG, "initScreenResolution");
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		// Older platforms lack Display.getSize and throw NoSuchMethodError, so the deprecated
		// getters are used instead.
		try {
			display.getSize(point);
		} catch (NoSuchMethodError e) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		Config.screenWidth = point.x;
		Config.screenHeight = point.y;
	}

	@SuppressLint("NewApi")
	public int getStatusBarHeight() {
		if (LOG)
			Log.e(TAG, "getStatusBarHeight");
		int result = 0;
		// getIdentifier returns 0 when the platform dimension is absent, leaving the height at 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);
		if (LOG)
			Log.e(TAG, "statusBarHeight - " + result);
		return result;
	}

	/** SHOW EXIT DIALOG **/

	private void showDialog() {

		final CharSequence[] items = { getString(R.string.rate_this_app), getString(R.string.settings),
				getString(R.string.exit) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Action");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						RateActivity.rate(context);
						break;
					case 1:
						Intent settingsActivity = new Intent(getApplicationContext(), PreferencesActivity.class);
						startActivity(settingsActivity);
						break;
					case 2:
						// The first exit opens the rate screen, stores the flag and finishes;
						// later exits end the process with System.exit.
						if (!rateScreenShown) {
							Intent rateActivity = new Intent(getApplicationContext(), RateActivity.class);
							startActivity(rateActivity);
							editor.putBoolean("myBoolean", true);
							editor.commit();
							finish();
							break;
						}
						System.exit(0);
						break;

					default:
						break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void superBackPressed() {
		super.onBackPressed();
	}
}
