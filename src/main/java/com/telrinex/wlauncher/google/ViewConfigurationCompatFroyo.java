/*
 * Static pass-through that returns the scaled paging touch slop from the given ViewConfiguration.
 */
package com.telrinex.wlauncher.google;

import android.view.ViewConfiguration;

class ViewConfigurationCompatFroyo {
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
