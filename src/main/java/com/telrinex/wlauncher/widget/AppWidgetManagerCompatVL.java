/*
 * Implements the widget-manager helpers with the per-profile calls. Providers are gathered across
 * the user profiles of the device, binding passes the provider's profile and the options, the host
 * starts configuration, and labels come through the package manager.
 */
package com.telrinex.wlauncher.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * API 21 and above: providers of every user profile, labels through the package manager.
 */
class AppWidgetManagerCompatVL extends AppWidgetManagerCompat {

    AppWidgetManagerCompatVL(Context context) {
        super(context);
    }

    @Override
    public List<AppWidgetProviderInfo> getAllProviders() {
        // Profiles are appended in the order getUserProfiles returns them; nothing is deduplicated
        // across profiles.
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        UserManager users = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        for (UserHandle user : users.getUserProfiles()) {
            providers.addAll(mAppWidgetManager.getInstalledProvidersForProfile(user));
        }
        return providers;
    }

    @Override
    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info,
            Bundle options) {
        // info.getProfile() binds the widget in the profile that owns the provider, and the
        // options reach the provider at bind time.
        return mAppWidgetManager.bindAppWidgetIdIfAllowed(
                appWidgetId, info.getProfile(), info.provider, options);
    }

    @Override
    public void startConfigActivity(AppWidgetProviderInfo info, int appWidgetId, Activity activity,
            LauncherAppWidgetHost host, int requestCodeInit) {
        // The cast selects the package-level overload; passing the LauncherAppWidgetHost as it is
        // would call this method again without end.
        startConfigActivity(info, appWidgetId, activity, (AppWidgetHost) host, requestCodeInit);
    }

    @Override
    void startConfigActivity(AppWidgetProviderInfo info, int appWidgetId, Activity activity,
            AppWidgetHost host, int requestCodeInit) {
        // Flag 0 and null options start the provider's configure activity; its result returns to
        // the activity under requestCodeInit.
        host.startAppWidgetConfigureActivityForResult(activity, appWidgetId, 0, requestCodeInit,
                null);
    }

    @Override
    public String loadLabel(AppWidgetProviderInfo info) {
        // Unlike AppWidgetManagerCompatV16, which trims the raw label field, this resolves the
        // label through the package manager.
        return info.loadLabel(mContext.getPackageManager());
    }
}
