/*
 * Checkbox preference, enabled only on API 18 or later, that sends an "upd_noty" broadcast through
 * the context it was built with each time it is clicked.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class NotyPref extends CheckBoxPreference {

	Context con;

	public NotyPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			setEnabled(true);
		else
			setEnabled(false);
		
		this.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The intent carries no extras. Preference.performClick calls onClick before this
				// listener, so the checkbox has already toggled when the broadcast goes out.
				con.sendBroadcast(new Intent("upd_noty"));
				return false;
			}
		});
		
	}
	

}
