/*
 * Provides one process-wide widget-manager helper whose concrete class is picked by platform
 * version: Lollipop and above get the VL variant, older releases get V16. getInstance builds it
 * lazily under a lock, and subclasses supply provider listing, binding, config launch and labels,
 * while getAppWidgetInfo goes straight to the system AppWidgetManager.
 */
package com.telrinex.wlauncher.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

/**
 * Compatibility shim for AppWidgetManager.
 */
public abstract class AppWidgetManagerCompat {

    private static AppWidgetManagerCompat sInstance;
    /**
     * Guards lazy creation so concurrent first calls build only one instance.
     */
    private static final Object sInstanceLock = new Object();

    public static boolean isLmpOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static AppWidgetManagerCompat getInstance(Context context) {
        synchronized(sInstanceLock) {
            // The instance is never reset, so the first caller's application context is kept for
            // the rest of the process.
            if (sInstance == null) {
                if (isLmpOrAbove()) {
                    sInstance = new AppWidgetManagerCompatVL(context.getApplicationContext());
                } else {
                    sInstance = new AppWidgetManagerCompatV16(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    final Context mContext;
    final AppWidgetManager mAppWidgetManager;

    AppWidgetManagerCompat(Context context) {
        mContext = context;
        // Fetched once here and shared by getAppWidgetInfo and subclasses.
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    public abstract List<AppWidgetProviderInfo> getAllProviders();

    public abstract boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info,
            Bundle options);

    public abstract void startConfigActivity(AppWidgetProviderInfo info, int appWidgetId,
            Activity activity, LauncherAppWidgetHost host, int requestCodeInit);

    abstract void startConfigActivity(AppWidgetProviderInfo info, int appWidgetId,
            Activity activity, AppWidgetHost host, int requestCodeInit);

    public AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        return mAppWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    public abstract String loadLabel(AppWidgetProviderInfo info);
}
