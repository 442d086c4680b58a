/*
 * Checkbox preference that broadcasts "analogClock" on each click; the checkbox has already
 * toggled and saved its state by then, so receivers read the new value.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class AnalogClockPref extends CheckBoxPreference {
    Context con;

    public AnalogClockPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;

        this.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                con.sendBroadcast(new Intent("analogClock"));
                // False lets the click continue to normal preference handling.
                return false;
            }

        });

    }

}
