/*
 * Final, unchecked Android runtime exception that carries only a message and is visible only
 * inside the settings package.
 */
package com.telrinex.wlauncher.settings;

import android.util.AndroidRuntimeException;

final class SuperNotCalledException extends AndroidRuntimeException {
    public SuperNotCalledException(String msg) {
        super(msg);
    }
}
