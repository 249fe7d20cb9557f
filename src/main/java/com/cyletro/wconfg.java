/*
 * Shows a settings screen built from the configure XML preference resource.
 */
package com.cyletro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class wconfg extends PreferenceActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Get Preferences.
		addPreferencesFromResource(R.xml.configure);
	}
}
