/*
 * Callbacks a parcel creator delegates to: building one item from a parcel with a class loader,
 * and allocating a typed array.
 */
package com.telrinex.wlauncher.google;

import android.os.Parcel;

public interface ParcelableCompatCreatorCallbacks<T> {
    T createFromParcel(Parcel in, ClassLoader loader);
    T[] newArray(int size);
}
