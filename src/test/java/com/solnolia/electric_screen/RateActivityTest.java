/*
 * Tests the rate screen's two buttons with Robolectric. The good button starts the app's market
 * page. The bad button starts a chooser that wraps an email to support. Started intents are read
 * back in order from the activity's shadow.
 */
package com.solnolia.electric_screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrilin.electric_screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

	@Test
	public void goodButtonRatesAndBadButtonWritesToSupport() {
		RateActivity activity = Robolectric.buildActivity(RateActivity.class).setup().get();
		// The rate text must use the typeface the activity keeps in tf.
		assertEquals(activity.tf, ((TextView) activity.findViewById(R.id.rateText)).getTypeface());

		activity.findViewById(R.id.rateGoodButton).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.elrilin.electric_screen", market.getDataString());

		activity.findViewById(R.id.rateBadButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.send_mail), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the email intent as an extra, so its action, type, recipient and
		// subject are read from there.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { activity.getString(R.string.support_mail) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.problem_with), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
