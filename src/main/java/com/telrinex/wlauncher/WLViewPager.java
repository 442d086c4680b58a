/*
 * ViewPager whose touch handling is gated by the static flag LaunMain.StopTouch and whose page
 * transition follows the "effect_open_am" preference: "bp" (the default), "overlay" or "none". The
 * Transformer reads preferences on every frame, so a changed effect takes hold without rebuilding
 * the pager.
 */
package com.telrinex.wlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("static-access")
public class WLViewPager extends ViewPager {

	private SharedPreferences prefs;

	public WLViewPager(Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}

	public WLViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}

	private void init() {
		// Passing true draws pages from last to first, so the left page sits on top during a
		// transition.
		setPageTransformer(true, new Transformer());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When StopTouch is false the pager declines every event and swiping is off; when it is
		// true, ViewPager's own logic decides.
		boolean res = true;
		if (LaunMain.StopTouch) {
			res = super.onInterceptTouchEvent(ev);
		}
		if (!LaunMain.StopTouch) {
			res = false;
		}
		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = true;
		if (LaunMain.StopTouch) {
			res = super.onTouchEvent(ev);
		}
		if (!LaunMain.StopTouch) {
			res = false;
		}
		return res;
	}

	public void setCurrentPage(int page) {
		setCurrentItem(page);
	}

	public int getCurrentPage() {
		return getCurrentItem();
	}

	public class Transformer implements PageTransformer {
		public void transformPage(View view, float position) {

			// A third of the page width, used only by the overlay effect.
			final int pageWidth = view.getWidth() / 3;
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Position -1 is a page fully off to the left and 0 is the centred page; alpha 1 +
				// position fades it, so -0.25 gives 0.75.
				if (!prefs.getString("effect_open_am", "bp").equals("none")) {
					// Use the default slide transition when moving to the left
					// page
					view.setAlpha(1 + position);
					if (prefs.getString("effect_open_am", "bp").equals(
							"overlay")) {
						// Overlay shift example: width 900 gives pageWidth 300, and position -0.5
						// gives 300 * 0.5 / 1.5 = 100 px to the right.
						view.setTranslationX(pageWidth * -(position / 1.5f));
					}
					if (prefs.getString("effect_open_am", "bp").equals("bp")) {
						if (!prefs.getBoolean("RLeft", false)) {
							// Translating by width * -position cancels the pager's own scroll
							// offset, so the leaving page stays in place while it fades.
							view.setTranslationX(view.getWidth() * -position);
						} else {
							view.setTranslationX(position);
						}
					}
					// At position -1 alpha reaches 0, and the page is hidden.
					if (view.getAlpha() == 0) {
						view.setVisibility(View.INVISIBLE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
					view.setTranslationY(1);
				} else {
					view.setAlpha(1);
					view.setTranslationX(1);
					view.setTranslationY(1);
					if (view.getAlpha() == 0) {
						view.setVisibility(View.INVISIBLE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				}
			} else if (position <= 1) { // (0,1]
				if (!prefs.getString("effect_open_am", "bp").equals("none")) {
					// Fade the page out.
					view.setAlpha(1 - position);
					view.setTranslationY(1);
					if (prefs.getString("effect_open_am", "bp").equals(
							"overlay")) {
						view.setTranslationX(position);
					}
					if (prefs.getString("effect_open_am", "bp").equals("bp")) {
						if (prefs.getBoolean("RLeft", false)) {
							view.setTranslationX(view.getWidth() * -position);
						} else {
							view.setTranslationX(position);
						}
					}
				} else {
					view.setAlpha(1);
					view.setTranslationY(1);
					view.setTranslationX(position);
				}

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}

	}
}
