/*
 * Implements the widget-manager helpers with the single-user calls: providers come from
 * getInstalledProviders, binding drops the options bundle, the configure screen is started
 * straight from the provider's configure component, and labels are the provider's label field
 * trimmed.
 */
package com.telrinex.wlauncher.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * API 16 to 20: one user's providers, the configure activity started by intent, the label as
 * the provider gives it.
 */
class AppWidgetManagerCompatV16 extends AppWidgetManagerCompat {

    AppWidgetManagerCompatV16(Context context) {
        super(context);
    }

    @Override
    public List<AppWidgetProviderInfo> getAllProviders() {
        return mAppWidgetManager.getInstalledProviders();
    }

    @Override
    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info,
            Bundle options) {
        // The options bundle is dropped, because this bind overload takes only the id and the
        // provider component.
        return mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider);
    }

    @Override
    public void startConfigActivity(AppWidgetProviderInfo info, int appWidgetId, Activity activity,
            LauncherAppWidgetHost host, int requestCodeInit) {
        // The cast selects the package-level overload below; without it, the call would resolve to
        // this same method again and recurse without end.
        startConfigActivity(info, appWidgetId, activity, (AppWidgetHost) host, requestCodeInit);
    }

    @Override
    void startConfigActivity(AppWidgetProviderInfo info, int appWidgetId, Activity activity,
            AppWidgetHost host, int requestCodeInit) {
        // The host goes unused here; the result comes back to the activity under requestCodeInit,
        // with the widget id in EXTRA_APPWIDGET_ID.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setComponent(info.configure);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        activity.startActivityForResult(intent, requestCodeInit);
    }

    @Override
    public String loadLabel(AppWidgetProviderInfo info) {
        // trim removes surrounding whitespace from the label the provider declares.
        return info.label.trim();
    }
}
