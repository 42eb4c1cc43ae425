/*
 * Shows a rating prompt with two buttons: one sends the user to this app's store page through the
 * static rate method, the other opens a mail chooser prefilled with the support address and a
 * subject. Only the store path changes stored state, writing -1 under "closeCount" in the
 * preferences named by Config.PREFERENCE_NAME.
 */
package com.solnolia.electric_screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilin.electric_screen.R;

public class RateActivity extends Activity {

	String tag = "--- " + getClass().getSimpleName();
	Button rateGoodButton;
	Button rateBadButton;
	Typeface tf;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_activity);
		// Kept as a field because inside the anonymous listener "this" is the listener, not the
		// activity.
		context = this;
		
		tf = Typeface.createFromAsset(getAssets(), "playskool_pro_regular.ttf");
		TextView rateText = (TextView)findViewById(R.id.rateText);
		rateText.setTypeface(tf);
		
		rateGoodButton = (Button)findViewById(R.id.rateGoodButton);
		rateGoodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate(context);
			}
		});
		rateBadButton = (Button)findViewById(R.id.rateBadButton);
		rateBadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {getString(R.string.support_mail)});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.problem_with));
				startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
			}
		});
	}

	/**
	 * The preference write runs even when no store app handles the URI, since the catch only shows
	 * a toast.
	 */
	public static void rate(Context c) {
		Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			c.startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(c, c.getString(R.string.unable_to_find_market), Toast.LENGTH_LONG).show();
		}
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences settings = c.getSharedPreferences(Config.PREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("closeCount", -1);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

}
