/*
 * RelativeLayout whose clicks feed a double-tap detector. When the "doubletap" preference is on, a
 * double tap locks the device through the device-admin API, and first asks the user to enable
 * AdminClass as admin if it is not yet active. DoubleClick times each click and routes it to a
 * single- or double-click callback.
 */
package com.telrinex.wlauncher;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NewView extends RelativeLayout implements
		View.OnClickListener {
	private Context c;
	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;
	private SharedPreferences prefs;

	public NewView(Context c) {
		super(c);
		init(c);
	}

	public NewView(Context c, AttributeSet a) {
		super(c, a);
		init(c);
	}

	private void init(Context c) {
		setClickable(true);
		this.c = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);

		setOnClickListener(new DoubleClick() {
			@Override
			public void onSingleClick(View v) {
			}

			@Override
			public void onDoubleClick(View v) {
				// The preference is read on every double tap, so a settings change applies at once
				// without re-initialising the view.
				boolean doubletap = prefs.getBoolean("doubletap", false);
				if (doubletap) {
					adminComponent = new ComponentName(NewView.this.c,
							AdminClass.class);
					devicePolicyManager = (DevicePolicyManager) NewView.this.c
							.getSystemService(Context.DEVICE_POLICY_SERVICE);
					// If admin rights are missing, the tap only opens the system activation
					// screen; the device locks on a later double tap.
					if (!devicePolicyManager.isAdminActive(adminComponent)) {

						Intent intent = new Intent(
								DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						intent.putExtra(
								DevicePolicyManager.EXTRA_DEVICE_ADMIN,
								adminComponent);
						NewView.this.c.startActivity(intent);

					} else {
						devicePolicyManager.lockNow();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private abstract class DoubleClick implements OnClickListener {

		/**
		 * Clicks less than 300 ms apart count as a double click: clicks at 1000 and 1200 ms differ
		 * by 200, so the second one calls onDoubleClick.
		 */
		private static final long DOUBLE_CLICK_TIME_DELTA = 300;// milliseconds

		long lastClickTime = 0;

		public abstract void onDoubleClick(View v);

		public abstract void onSingleClick(View v);

		@Override
		public void onClick(View v) {
			long clickTime = System.currentTimeMillis();
			if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
				onDoubleClick(v);
			} else {
				onSingleClick(v);
			}
			// This is updated after every click, including the second of a pair, so three quick
			// taps produce two double clicks.
			lastClickTime = clickTime;
		}
	}
}
