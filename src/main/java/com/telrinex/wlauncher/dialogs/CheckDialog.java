/*
 * Checkbox preference that broadcasts "time_date" on each click, after the checkbox has toggled
 * and saved its new state.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class CheckDialog extends CheckBoxPreference {
    Context con;

    public CheckDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;

        this.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                con.sendBroadcast(new Intent("time_date"));
                // True marks the click handled, ending the preference's click processing here.
                return true;
            }

        });

    }

}
