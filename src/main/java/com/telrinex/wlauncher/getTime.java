/*
 * TextView that shows the current time as a 24-hour "HH:mm" string. Unlike getDate, construction
 * renders only once. The repeating update begins with start() and then reposts itself with a 1 ms
 * delay until stop() removes it. customization() applies colour, style, shadow and alignment from
 * shared preferences.
 */
package com.telrinex.wlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belmetor.wlauncher.R;

public class getTime extends TextView {
	private Time SysTime = null;
	private Handler Updater = new Handler();
	/**
	 * mm1/mm2 and hh1/hh2 hold the zero-padded and unpadded candidates; mm and hh keep the chosen
	 * one.
	 */
	private String mm;
	private String hh;
	private String mm1;
	private String mm2;
	private String hh1;
	private String hh2;
	private SharedPreferences prefs;

	private Runnable UPDATE = new Runnable() {
		public void run() {
			showTime();
			Updater.postDelayed(UPDATE, 1);
		}
	};

	private void showTime() {
		SysTime.setToNow();
		mm1 = "0" + SysTime.minute;
		mm2 = SysTime.minute + "";
		// Single digits get a leading zero: minute 5 gives "05", while minute 42 stays "42".
		if (mm2.length() == 1) {
			mm = mm1;
		} else {
			mm = mm2;
		}
		hh1 = "0" + SysTime.hour;
		hh2 = SysTime.hour + "";
		if (hh2.length() == 1) {
			hh = hh1;
		} else {
			hh = hh2;
		}
		String now = hh + ":" + mm;
		setText(now);
	}

	public getTime(Context context) {
		this(context, null);
	}

	public getTime(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public getTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// SysTime must exist before showTime runs, because showTime calls setToNow on it.
		SysTime = new Time();
		showTime();
		customization();
	}

	public void stop() {
		Updater.removeCallbacks(UPDATE);
	}

	public void start() {
		// Removing the callback first stops a second loop from starting if start() is called
		// twice.
		Updater.removeCallbacks(UPDATE);
		Updater.post(UPDATE);
	}

	public void customization() {
		setTextColor(prefs.getInt("colortime", Color.WHITE));
		if (prefs.getString("timestyle", "normal").equals("bold")) {
			setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		if (prefs.getString("timestyle", "normal").equals("italic")) {
			setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		}
		if (prefs.getString("timestyle", "normal").equals("normal")) {
			setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		if (prefs.getBoolean("shadow_time", false)) {
			// The shadow has radius 15, larger than the date's; radius 0 disables it.
			setShadowLayer(15, 0.0f, 1.0f,
					getResources().getColor(R.color.text_shadow));
		} else {
			setShadowLayer(0, 0.0f, 0.0f,
					getResources().getColor(R.color.text_shadow));
		}
		if (prefs.getString("timealign", "center").equals("left")) {
			setGravity(Gravity.LEFT);
			setPadding(20, 0, 0, 0);
		}
		if (prefs.getString("timealign", "center").equals("center")) {
			setGravity(Gravity.CENTER);
			setPadding(0, 0, 0, 0);
		}
		if (prefs.getString("timealign", "center").equals("right")) {
			setGravity(Gravity.RIGHT);
			setPadding(0, 0, 20, 0);
		}
	}
}
