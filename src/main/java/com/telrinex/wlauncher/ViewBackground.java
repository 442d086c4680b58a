/*
 * Layout that paints itself with a rounded GradientDrawable whose fill and stroke colours come
 * from shared preferences. It uses "sercolorbg" when the XML attribute search is true and
 * "colorbg" otherwise, both white by default. refresh() rebuilds the drawable and can be called
 * again after the colour changes.
 */
package com.telrinex.wlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewBackground extends RelativeLayout {
	private SharedPreferences prefs;
	private Context c;
	private boolean mAttrType = false;

	public ViewBackground(Context c) {
		super(c);
		this.c = c;
		init();
	}

	public ViewBackground(Context c, AttributeSet a) {
		super(c, a);
		this.c = c;
		// The search attribute is read without a namespace, and it must be set before init runs
		// refresh.
		if (a != null) {
			mAttrType = a.getAttributeBooleanValue(null, "search", false);
		}
		init();
	}

	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		refresh();
	}

	public void refresh() {
		int cBtn;
		int colorStroke;
		if (mAttrType) {
			colorStroke = prefs.getInt("sercolorbg", Color.WHITE);
			cBtn = prefs.getInt("sercolorbg", Color.WHITE);
		} else {
			colorStroke = prefs.getInt("colorbg", Color.WHITE);
			cBtn = prefs.getInt("colorbg", Color.WHITE);
		}
		int radius = 3; // pixels
		int width = -1;
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(cBtn);
		gd.setCornerRadius(radius);
		gd.setStroke(width, colorStroke);
		// API 14 and 15 use the older setter, while API 16 and later use setBackground; below API
		// 14 no background is set.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setBackgroundDrawable(gd);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			setBackgroundDrawable(gd);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			setBackground(gd);
	}
}
