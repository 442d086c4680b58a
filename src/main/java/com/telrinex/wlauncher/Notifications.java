/*
 * Notification listener that mirrors the status bar as broadcasts limited to this app: each posted
 * notification sends WL.NEW and each removal sends WL.REM, both carrying the source package name.
 * A receiver registered for WL.START answers a "list" command by replaying the active
 * notifications as WL.READ broadcasts. Every callback works only on API 18 or later, so on older
 * releases the service sends nothing.
 */
package com.telrinex.wlauncher;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

@SuppressLint("NewApi")
public class Notifications extends NotificationListenerService {

	Context context;
	private NotyReceiver notyReceiver;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered only here, and onDestroy unregisters it under the same
		// version test, so registration and unregistration stay paired.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			context = getApplicationContext();
			notyReceiver = new NotyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("WL.START");
			registerReceiver(notyReceiver, filter);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			unregisterReceiver(notyReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent i = new Intent("WL.NEW");
			// setPackage restricts delivery to receivers inside this app's own package.
			i.setPackage(getPackageName());
			i.putExtra("package", sbn.getPackageName());
			sendBroadcast(i);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent i = new Intent("WL.REM");
			i.setPackage(getPackageName());
			i.putExtra("package", sbn.getPackageName());
			// The "go" extra is false if another active notification from the same package
			// remains. It is true if notifications are active but none comes from that package,
			// and absent if no notification is active.
			for (StatusBarNotification sbn2 : Notifications.this
					.getActiveNotifications()) {
				if (sbn2.getPackageName().equals(sbn.getPackageName())) {
					i.putExtra("go", false);
					break;
				} else {
					i.putExtra("go", true);
				}
			}
			sendBroadcast(i);
		}
	}

	@SuppressLint("NewApi")
	class NotyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent i) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Answers a "list" command by sending one WL.READ per active notification that has
				// extras (API 18 has no extras field: there every one), carrying only its package name.
				if ("list".equals(i.getStringExtra("command"))) {
					for (StatusBarNotification sbn : Notifications.this
							.getActiveNotifications()) {
						Bundle extras = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? sbn.getNotification().extras : Bundle.EMPTY;
						if (extras != null) {
							Intent noty = new Intent("WL.READ");
							noty.setPackage(Notifications.this.getPackageName());
							noty.putExtra("package", sbn.getPackageName());
							sendBroadcast(noty);
						}
					}
				}
			}
		}
	}
}
