/*
 * List preference offering the installed icon packs. The constructor queries activities that
 * handle the theme intent action, sorts them by display name and builds entries with a leading
 * "none" option; labels are shown and package names are stored. The list is built once per
 * construction, so packs installed later appear only when the preference is created again.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.belmetor.wlauncher.R;

import java.util.Collections;
import java.util.List;

public class IconPackDialog extends ListPreference {

    public IconPackDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.novalauncher.THEME");
        List<ResolveInfo> iconpacks = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        Collections.sort(iconpacks, new ResolveInfo.DisplayNameComparator(pm));
        if (iconpacks != null) {
            // One extra slot for "none": with two packs, index 0 is none and indexes 1 and 2 hold
            // the packs in sorted order.
            CharSequence[] entries = new String[iconpacks.size() + 1];
            CharSequence[] entryValues = new String[iconpacks.size() + 1];
            entries[0] = context.getResources().getString(R.string.set_18_txt);
            entryValues[0] = "none";
            for (int i = 0; i < iconpacks.size(); i++) {
                ResolveInfo di = iconpacks.get(i);
                entries[i+1] = di.loadLabel(pm).toString();
                entryValues[i+1] = di.activityInfo.applicationInfo.packageName;
            }
            setEntries(entries);
            setEntryValues(entryValues);
            setDefaultValue(entryValues[0]);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Saves the chosen value before the broadcast.
        super.onDialogClosed(positiveResult);
        // A confirmed choice broadcasts "WLSettingsApply", so the launcher loads the chosen pack.
        if (positiveResult) {
            getContext().sendBroadcast(new Intent("WLSettingsApply"));
        }
    }
}
