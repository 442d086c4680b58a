/*
 * TextView that shows the current date as "weekday, day month", using localised names from string
 * resources, and refreshes it every second. Construction shows the date at once, and that call
 * starts the refresh chain on a Handler; stop() cancels the chain and start() restarts it
 * immediately. customization() applies colour, style, shadow and alignment from shared preferences
 * and can be called again after they change.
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

import java.util.Calendar;

public class getDate extends TextView {
	private Time SysTime;
	/**
	 * The Handler is bound to the looper of the thread that builds the view, so updates run on
	 * that thread.
	 */
	private Handler Updater = new Handler();
	private SharedPreferences prefs;
	private Context con;

	private int UpdaterTime = 1000;

	public getDate(Context context) {
		this(context, null);
	}

	public getDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.con = context;
		SysTime = new Time();
		showDate();
		customization();
	}

	private String getWeek()
	{
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday as 1 through Saturday as 7, so dw runs from 0 to 6; Sunday (0)
		// maps to w_day_7 and Monday (1) to w_day_1.
		int dw = dayOfWeek - 1;
		// Any value not matched below stays as the bare number.
		String dws = dw + "";
		if (dw == 1) {
			dws = con.getResources().getString(R.string.w_day_1);
		}
		if (dw == 2) {
			dws = con.getResources().getString(R.string.w_day_2);
		}
		if (dw == 3) {
			dws = con.getResources().getString(R.string.w_day_3);
		}
		if (dw == 4) {
			dws = con.getResources().getString(R.string.w_day_4);
		}
		if (dw == 5) {
			dws = con.getResources().getString(R.string.w_day_5);
		}
		if (dw == 6) {
			dws = con.getResources().getString(R.string.w_day_6);
		}
		if (dw == 0) {
			dws = con.getResources().getString(R.string.w_day_7);
		}
		return dws;
	}
	
	/**
	 * Expects a 1-based month from 1 to 12; any other value comes back as its number in text form.
	 */
	private String getMonth(int m)
	{
		int dw = m;
		String dws = dw + "";
		if (dw == 1) {
			dws = con.getResources().getString(R.string.w_m_1);
		}
		if (dw == 2) {
			dws = con.getResources().getString(R.string.w_m_2);
		}
		if (dw == 3) {
			dws = con.getResources().getString(R.string.w_m_3);
		}
		if (dw == 4) {
			dws = con.getResources().getString(R.string.w_m_4);
		}
		if (dw == 5) {
			dws = con.getResources().getString(R.string.w_m_5);
		}
		if (dw == 6) {
			dws = con.getResources().getString(R.string.w_m_6);
		}
		if (dw == 7) {
			dws = con.getResources().getString(R.string.w_m_7);
		}
		if (dw == 8) {
			dws = con.getResources().getString(R.string.w_m_8);
		}
		if (dw == 9) {
			dws = con.getResources().getString(R.string.w_m_9);
		}
		if (dw == 10) {
			dws = con.getResources().getString(R.string.w_m_10);
		}
		if (dw == 11) {
			dws = con.getResources().getString(R.string.w_m_11);
		}
		if (dw == 12) {
			dws = con.getResources().getString(R.string.w_m_12);
		}
		return dws;
	}

	private void showDate() {
		SysTime.setToNow();
		// Time.month counts from 0, hence the + 1: March is month 2, becomes 3, and gives w_m_3.
		String now = getWeek() + ", " + SysTime.monthDay + " " + getMonth((SysTime.month+1));
		setText(now);
		// showDate reschedules itself, so each call keeps a one-second chain running.
		Updater.postDelayed(UPDATE, UpdaterTime);
	}

	private Runnable UPDATE = new Runnable() {
		public void run() {
			showDate();
		}
	};

	public void stop() {
		Updater.removeCallbacks(UPDATE);
	}

	public void start() {
		// Removing the callback first keeps a single chain; otherwise each start() would add
		// another one-second loop.
		Updater.removeCallbacks(UPDATE);
		Updater.post(UPDATE);
	}

	public void customization() {
		setTextColor(prefs.getInt("colordate", Color.WHITE));
		// Only "bold", "italic" and "normal" change the typeface; any other value keeps the
		// current one.
		if (prefs.getString("datestyle", "normal").equals("bold")) {
			setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		if (prefs.getString("datestyle", "normal").equals("italic")) {
			setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		}
		if (prefs.getString("datestyle", "normal").equals("normal")) {
			setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		if (prefs.getBoolean("shadow_date", false)) {
			// The shadow has radius 6 and a 1-pixel downward offset; radius 0 turns it off.
			setShadowLayer(6, 0.0f, 1.0f,
					getResources().getColor(R.color.text_shadow));
		} else {
			setShadowLayer(0, 0.0f, 0.0f,
					getResources().getColor(R.color.text_shadow));
		}
		// Left and right alignment add 20 pixels of padding on that side and center clears it; any
		// other value leaves gravity and padding unchanged.
		if (prefs.getString("datealign", "center").equals("left")) {
			setGravity(Gravity.LEFT);
			setPadding(20, 0, 0, 0);
		}
		if (prefs.getString("datealign", "center").equals("center")) {
			setGravity(Gravity.CENTER);
			setPadding(0, 0, 0, 0);
		}
		if (prefs.getString("datealign", "center").equals("right")) {
			setGravity(Gravity.RIGHT);
			setPadding(0, 0, 20, 0);
		}
	}
}
