/*
 * Empty device-admin receiver; NewView names its component to request admin rights and lock the
 * screen.
 */
package com.telrinex.wlauncher;

import android.app.admin.DeviceAdminReceiver;

public class AdminClass extends DeviceAdminReceiver {
}
