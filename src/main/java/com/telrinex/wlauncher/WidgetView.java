/*
 * LinearLayout that only stores its Context in a field and adds no behaviour of its own.
 */
package com.telrinex.wlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WidgetView extends LinearLayout {
	private Context c;

	public WidgetView(Context context) {
		super(context);
		c = context;
	}

	public WidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
	}

}
