/*
 * List preference that, like GridMenuDialog, saves the choice in the superclass first and then
 * broadcasts "time_date" only on a positive close.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListDialog extends ListPreference {
    Context con;

    public ListDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);


        if (positiveResult) {
            con.sendBroadcast(new Intent("time_date"));
        }
    }

}
