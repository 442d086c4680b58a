/*
 * Static factory that wraps the given callbacks in a ParcelableCompatCreatorHoneycombMR2 and
 * returns it as a standard Parcelable.Creator.
 */
package com.telrinex.wlauncher.google;

import android.os.Parcelable;

class ParcelableCompatCreatorHoneycombMR2Stub {
    static <T> Parcelable.Creator<T> instantiate(ParcelableCompatCreatorCallbacks<T> callbacks) {
        return new ParcelableCompatCreatorHoneycombMR2<T>(callbacks);
    }
}
