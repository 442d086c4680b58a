/*
 * Settings screen that hosts five preference pages in a ViewPager, with a row of five text tabs
 * above them. Tapping a tab selects its page. While a swipe is in progress the tab strip scrolls
 * along with it, and when a page is selected its tab label turns opaque white while the other
 * labels stay half transparent. Shortly after creation the pager jumps to the page stored in
 * menu.page. A restart button schedules LaunMain through AlarmManager and then ends the process.
 * The onPreferenceAttached callback hooks click handlers onto four checkbox keys; these show a
 * toast, send a broadcast or call GridFragment.
 */
package com.telrinex.wlauncher.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrinex.wlauncher.LaunMain;
import com.telrinex.wlauncher.appsmenu.GridFragment;
import com.telrinex.wlauncher.menu;
import com.belmetor.wlauncher.R;

public class WLSettings extends FragmentActivity implements PreferenceListFragment.OnPreferenceAttachedListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	ListPreference ip;

	private ViewPager viewPager;

	private DisplayMetrics displayMetrics = null;

	/**
	 * Looks up the platform's status bar height dimen by name at run time. getIdentifier gives 0
	 * when the name is not found, and in that case the method returns 0, which means no padding.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result ;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.wlsettings);

		// Applies only on KitKat exactly. The status bar is made translucent so the window draws
		// beneath it, and the ActionBar layout is padded down by the status bar height to keep its
		// tabs below the bar.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
					android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			LinearLayout actionBar = (LinearLayout) findViewById(R.id.ActionBar);
			actionBar.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		
		// From Lollipop on, the window draws the system bar backgrounds itself, and both bars are
		// set fully transparent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
			getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
		}
		
	
		displayMetrics = getResources().getDisplayMetrics();
		
		 
		viewPager = (ViewPager) findViewById(R.id.settings_pager);
		// All five fragments are created here at once. The tab listeners below rely on the
		// adapter's order, so index 0 is tab1 and index 4 is tab5.
		PagerAdapterSettings adapter = new PagerAdapterSettings(getSupportFragmentManager(), this);
		viewPager.setAdapter(adapter);

		((TextView) findViewById(R.id.tab1)).setTextColor(Color.parseColor("#ffffffff"));
		((TextView) findViewById(R.id.tab2)).setTextColor(Color.parseColor("#80ffffff"));
		((TextView) findViewById(R.id.tab3)).setTextColor(Color.parseColor("#80ffffff"));
		((TextView) findViewById(R.id.tab4)).setTextColor(Color.parseColor("#80ffffff"));
		((TextView) findViewById(R.id.tab5)).setTextColor(Color.parseColor("#80ffffff"));

		// Each tab selects the adapter index one below its own number. The colours just set mark
		// page 0 as current: tab1 is opaque white, and tabs 2-5 are white at alpha 0x80, about
		// half opacity.
		findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);

			}
		});

		findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);

			}
		});

		findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);

			}
		});

		findViewById(R.id.tab4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);

			}
		});
		
		findViewById(R.id.tab5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(4);

			}
		});


		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the tab strip only while a swipe is in progress. The division is integer:
				// scrollX 1080 on page 1 gives 1081 / 4 = 270.
				if (positionOffsetPixels >0){
					findViewById(R.id.scroll).scrollTo((viewPager.getScrollX() + position) / 4, 0);
				}
			}

			@Override
			public void onPageSelected(int page) {


				// The colours follow viewPager.getCurrentItem() rather than the page argument.
				// Because the adapter has five pages, exactly one of these five branches matches:
				// it makes that tab opaque and sets the other four to alpha 0x80.
				if (viewPager.getCurrentItem() == 0) {
					((TextView) findViewById(R.id.tab1)).setTextColor(Color.parseColor("#ffffffff"));
					((TextView) findViewById(R.id.tab2)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab3)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab4)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab5)).setTextColor(Color.parseColor("#80ffffff"));
				}

				if (viewPager.getCurrentItem() == 1) {
					((TextView) findViewById(R.id.tab1)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab2)).setTextColor(Color.parseColor("#ffffffff"));
					((TextView) findViewById(R.id.tab3)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab4)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab5)).setTextColor(Color.parseColor("#80ffffff"));
				}
				if (viewPager.getCurrentItem() == 2) {
					((TextView) findViewById(R.id.tab1)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab2)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab3)).setTextColor(Color.parseColor("#ffffffff"));
					((TextView) findViewById(R.id.tab4)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab5)).setTextColor(Color.parseColor("#80ffffff"));
				}

				if (viewPager.getCurrentItem() == 3) {
					((TextView) findViewById(R.id.tab1)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab2)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab3)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab4)).setTextColor(Color.parseColor("#ffffffff"));
					((TextView) findViewById(R.id.tab5)).setTextColor(Color.parseColor("#80ffffff"));
				}

				if (viewPager.getCurrentItem() == 4) {
					((TextView) findViewById(R.id.tab1)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab2)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab3)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab4)).setTextColor(Color.parseColor("#80ffffff"));
					((TextView) findViewById(R.id.tab5)).setTextColor(Color.parseColor("#ffffffff"));
				}



			}
		});

		// After 150 ms, once onCreate has returned, the pager moves to the page stored in the
		// static menu.page, and the page listener then recolours the tabs. ViewPager clamps values
		// outside 0-4. Asking for the current item again fires no onPageSelected, which is
		// harmless for page 0 because tab1 is already highlighted.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				viewPager.setCurrentItem(menu.page);
			}
		}, 150);
		
		
		
		
		findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Waits 500 ms, then sets an alarm whose PendingIntent opens LaunMain and calls
				// System.exit(2) to end the whole process. The alarm is held by the system
				// service, so it still fires after the exit.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	Intent launchIntent = new Intent(getBaseContext(), LaunMain.class);
				    	PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,launchIntent, 0);
				    	AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				    	// The RTC trigger time is only 2 ms after now, so the alarm is due almost
				    	// at once. RTC alarms do not wake a sleeping device, so a sleeping device
				    	// delivers this one only on wake-up.
				    	manager.set(AlarmManager.RTC, System.currentTimeMillis() + 2, intent);
				    	System.exit(2); 
				    }
				}, 500); 
				
			}
		});

	}

	/**
	 * Returning true lets every change be stored as given, with no validation.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}





	/**
	 * Receives the root of a page's inflated preferences and ignores a null root. Only the root's
	 * direct children are scanned, so checkboxes nested inside categories or sub-screens get none
	 * of these handlers. Each match replaces any click listener the preference already had.
	 * Because each handler returns true, the click stops there after the checkbox has toggled.
	 */
	@Override
	public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
		if (root == null) {
			return;
		}

		for (int i = 0; i < root.getPreferenceCount(); i++) {
			if (root.getPreference(i) instanceof CheckBoxPreference) {
				// For RLeft, a click only shows the reboot_txt message as a short toast; nothing
				// else happens here.
				if (root.getPreference(i).getKey().equals("RLeft")) {
					root.getPreference(i).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.reboot_txt), Toast.LENGTH_SHORT).show();
							return true;
						}
					});
				}

				// For hide_text_apps, a click sends a "wl_hide_text_apps" broadcast with no
				// extras.
				if (root.getPreference(i).getKey().equals("hide_text_apps")) {
					root.getPreference(i).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							sendBroadcast(new Intent("wl_hide_text_apps"));
							return true;
						}
					});
				}
				
				// For hide_ser, a click calls the static GridFragment.hideser_sho() directly
				// instead of broadcasting, so it runs at once on the UI thread.
				if (root.getPreference(i).getKey().equals("hide_ser")) {
					root.getPreference(i).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							GridFragment.hideser_sho();
							return true;
						}
					});
				}
				
				// For shadow_txt, a click sends a "wl_colors" broadcast.
				if (root.getPreference(i).getKey().equals("shadow_txt")) {
					root.getPreference(i).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							sendBroadcast(new Intent("wl_colors"));
							return true;
						}
					});
				}
			}

		}
	}



	/**
	 * Reports every click it receives as handled by returning true.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		if (preference.getSharedPreferences().getBoolean("RLeft", false)){
			
		}
		
		return true;
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


		if (sharedPreferences.getBoolean("RLeft", false)){

		}

	}
}
