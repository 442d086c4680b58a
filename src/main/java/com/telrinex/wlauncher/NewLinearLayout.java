package com.telrinex.wlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout that desktop shortcuts (NewIcon) are built on.
 */
public class NewLinearLayout extends LinearLayout {

	public NewLinearLayout(Context c) {
		super(c);
	}

	public NewLinearLayout(Context c, AttributeSet a) {
		super(c, a);
	}
}
