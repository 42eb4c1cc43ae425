/*
 * Shows the settings screen built from the preferences XML resource, keeping its values in the
 * named preferences file rather than the default one.
 */
package com.solnolia.electric_screen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elrilin.electric_screen.R;

public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// the store that DrawView.updateSettings reads
		getPreferenceManager().setSharedPreferencesName(getString(R.string.preference_name));
		addPreferencesFromResource(R.xml.preferences);
	}
}
