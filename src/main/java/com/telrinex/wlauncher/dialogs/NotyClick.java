/*
 * Plain preference row that is enabled on API 18 (Jelly Bean MR2) and later, and disabled, so not
 * clickable, on older releases.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

public class NotyClick extends Preference {

	Context con;

	public NotyClick(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			setEnabled(true);
		else
			setEnabled(false);
	}

}
