/*
 * List preference that broadcasts "WLSettingsApply" only when its dialog closes with a positive
 * result.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class GridMenuDialog extends ListPreference {
    Context con;

    public GridMenuDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Called first so the chosen value is saved before the broadcast goes out.
        super.onDialogClosed(positiveResult);


        if (positiveResult) {
            con.sendBroadcast(new Intent("WLSettingsApply"));
        }
    }

}
