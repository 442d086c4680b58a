/*
 * Checkbox preference with no version check that sends a "StatusBarHide" broadcast through its
 * creating context on every click.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class StatusBarHide extends CheckBoxPreference {

	Context con;

	public StatusBarHide(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		
		this.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				con.sendBroadcast(new Intent("StatusBarHide"));
				// Returning false lets the click go on to the preference screen's normal handling
				// after the broadcast.
				return false;
			}
		});
		
	}
	

}
