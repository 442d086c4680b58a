package com.telrinex.wlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telrinex.wlauncher.animation.DragController;
import com.belmetor.wlauncher.R;

/**
 * The zone on top of the desktop that takes removals: shown while a drag runs, marked while the
 * drag is over it.
 */
public class RemoveZone extends TextView {
	private DragController mDragController;

	public RemoveZone(Context c) {
		super(c);
	}

	public RemoveZone(Context c, AttributeSet a) {
		super(c, a);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	public void DragStarted() {
		DragExit();
		setVisibility(View.VISIBLE);
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in));
	}

	public void DragEnter() {
		setTextColor(getResources().getColor(R.color.rmzone_txt_2));
	}

	public void DragExit() {
		setTextColor(getResources().getColor(R.color.rmzone_txt_1));
	}

	public void DragEnded() {
		setVisibility(View.GONE);
	}
}
