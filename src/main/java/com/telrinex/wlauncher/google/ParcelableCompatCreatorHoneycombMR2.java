/*
 * Adapts a callbacks object to Parcelable.ClassLoaderCreator. Both createFromParcel forms forward
 * to the one callback, the plain form passing a null ClassLoader, and newArray forwards the size
 * unchanged.
 */
package com.telrinex.wlauncher.google;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable.Creator that hands the ClassLoader on to the callbacks.
 */
class ParcelableCompatCreatorHoneycombMR2<T> implements Parcelable.ClassLoaderCreator<T> {
    private final ParcelableCompatCreatorCallbacks<T> mCallbacks;

    public ParcelableCompatCreatorHoneycombMR2(ParcelableCompatCreatorCallbacks<T> callbacks) {
        mCallbacks = callbacks;
    }

    public T createFromParcel(Parcel in) {
        return mCallbacks.createFromParcel(in, null);
    }

    public T createFromParcel(Parcel in, ClassLoader loader) {
        return mCallbacks.createFromParcel(in, loader);
    }

    public T[] newArray(int size) {
        return mCallbacks.newArray(size);
    }
}
