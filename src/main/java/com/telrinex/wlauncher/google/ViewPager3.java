package com.telrinex.wlauncher.google;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support library's ViewPager under the name the launcher uses.
 */
public class ViewPager3 extends ViewPager {

    public ViewPager3(Context context) {
        super(context);
    }

    public ViewPager3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
