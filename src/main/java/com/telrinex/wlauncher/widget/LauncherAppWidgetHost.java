package com.telrinex.wlauncher.widget;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's host of system app widgets, under its own host id.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
