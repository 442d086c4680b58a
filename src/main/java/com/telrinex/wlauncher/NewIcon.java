/*
 * View that carries two strings, a package and a class, which callers set and read back; all other
 * behaviour comes from NewLinearLayout.
 */
package com.telrinex.wlauncher;

import android.content.Context;
import android.util.AttributeSet;

public class NewIcon extends NewLinearLayout {
	/**
	 * Both values stay null until their setters run, and nothing checks them.
	 */
	private String mCurPack;
	private String mCurPackClass;

	public NewIcon(Context c) {
		super(c);
	}

	public NewIcon(Context c, AttributeSet a) {
		super(c, a);
	}

	public String getCurrentPack() {
		return mCurPack;
	}

	public void setCurrentPack(String pack) {
		mCurPack = pack;
	}

	public String getCurrentPackClass() {
		return mCurPackClass;
	}

	public void setCurrentPackClass(String packClass) {
		mCurPackClass = packClass;
	}
}
