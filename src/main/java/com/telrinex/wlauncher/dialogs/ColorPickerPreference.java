/*
 * Edits an int colour as hex text. The dialog shows the stored value, or white when none is
 * stored, and a positive close parses "#" plus the trimmed text with Color.parseColor, persists
 * the result and broadcasts wl_colors.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.belmetor.wlauncher.R;

/**
 * Stores an int colour typed as hex (RRGGBB or AARRGGBB); a saved change is sent as "wl_colors".
 */
public class ColorPickerPreference extends DialogPreference {
    private EditText hex;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_color_picker);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        hex = (EditText) view.findViewById(R.id.hex_val);
        // %08X prints all four ARGB bytes, so the white default shows as FFFFFFFF.
        hex.setText(String.format("%08X", getPersistedInt(Color.WHITE)));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            try {
                persistInt(Color.parseColor("#" + hex.getText().toString().trim()));
            } catch (IllegalArgumentException e) {
                return;
            }
            getContext().sendBroadcast(new Intent("wl_colors"));
        }
    }
}
