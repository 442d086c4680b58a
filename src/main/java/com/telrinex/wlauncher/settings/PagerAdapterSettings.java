/*
 * Pager adapter that builds five preference pages, each inflated from its own XML resource, once
 * in the constructor and then hands them out by position. The page count is the array length, 5.
 */
package com.telrinex.wlauncher.settings;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belmetor.wlauncher.R;

public class PagerAdapterSettings extends FragmentPagerAdapter {


	PreferenceListFragment fragments[];

	public PagerAdapterSettings(FragmentManager fm, Context context) {
		super(fm);
		// The array order is the page order, and it must match the tab indices 0-4 that WLSettings
		// passes to setCurrentItem.
		fragments = new PreferenceListFragment[5];
		fragments[0] = new PreferenceListFragment (R.xml.flsettings);
		fragments[1] = new PreferenceListFragment (R.xml.menu_applications);
		fragments[2] = new PreferenceListFragment (R.xml.desktop);
		fragments[3] = new PreferenceListFragment (R.xml.search);
		fragments[4] = new PreferenceListFragment (R.xml.buttons);

	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same instance for a position every time. FragmentPagerAdapter only asks for
		// an item when its fragment manager holds no fragment for that position. A position
		// outside 0-4 throws ArrayIndexOutOfBoundsException.
		return fragments[position];
	}


	@Override
	public int getCount() {
		return fragments.length;
	}
}
