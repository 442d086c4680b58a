/*
 * Static, single-instance bottom menu built as a Dialog. MenuInit must run first: it stores the
 * context, inflates R.layout.menu and wires each button, after which showMenu and hideMenu operate
 * on that one dialog. Every button hides the menu before acting. One opens the wallpaper chooser,
 * one the shortcut picker for a result, one an about dialog, and the rest open WLSettings after
 * setting the static page value.
 */
package com.telrinex.wlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telrinex.wlauncher.settings.WLSettings;
import com.belmetor.wlauncher.R;

public class menu {
	/**
	 * Null until MenuInit runs; showMenu and hideMenu dereference it without a check.
	 */
	private static Dialog alertDialog = null;
	private static Context cc = null;
	/**
	 * The settings buttons set this to 1, 2, 4 or 0 just before WLSettings starts.
	 */
	public static int page = 0;

	@SuppressWarnings("deprecation")
	public static void MenuInit(final Context c, Window w) {
		cc = c;
		alertDialog = new Dialog(cc);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.menu);
		// The dialog window itself is transparent, leaving only the layout
		// visible.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		wmlp.windowAnimations = android.R.style.Animation_InputMethod;
		// The menu fills the screen width at the bottom and slides in with the input-method
		// animation.
		wmlp.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
		alertDialog.findViewById(R.id.menu_btn6)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
						cc.startActivity(Intent.createChooser(intent, cc
								.getResources().getString(R.string.action_wallpaper)));
					}
				});
		alertDialog.findViewById(R.id.menu_btn4)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						// The cast requires the stored context to be an Activity; the chosen
						// shortcut comes back to its onActivityResult with request code
						// START_ACTIVITY_SHORTCUTS.
						Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
						((Activity) cc).startActivityForResult(Intent.createChooser(intent, cc
								.getResources().getString(R.string.action_shortcuts)),
								LaunSettings.START_ACTIVITY_SHORTCUTS);
					}
				});
		alertDialog.findViewById(R.id.menu_btn7)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						LayoutInflater factory = (LayoutInflater) c
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View aboutView = factory.inflate(
								R.layout.wlauncher, null);
						RelativeLayout link = (RelativeLayout) aboutView
								.findViewById(R.id.group);
						AlertDialog.Builder builder = new AlertDialog.Builder(cc)
								.setView(aboutView);
						final AlertDialog dialog = builder.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
						// The link listener is attached after show(); a tap opens a web page and
						// dismisses the about dialog.
						link.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Uri uri = Uri.parse("https://community.example/launcher");
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								cc.startActivity(intent);
								dialog.dismiss();
							}
						});
					}
				});
		alertDialog.findViewById(R.id.menu_btn1)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						page = 1;
						cc.startActivity(new Intent(cc, WLSettings.class));
					}
				});
		alertDialog.findViewById(R.id.menu_btn2)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						page = 2;
						cc.startActivity(new Intent(cc, WLSettings.class));
					}
				});
		alertDialog.findViewById(R.id.menu_btn3)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						page = 4;
						cc.startActivity(new Intent(cc, WLSettings.class));
					}
				});
		alertDialog.findViewById(R.id.menu_btn5)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideMenu();
						page = 0;
						cc.startActivity(new Intent(cc, WLSettings.class));
					}
				});

	}

	public static void showMenu() {
		alertDialog.show();
	}

	public static void hideMenu() {
		alertDialog.dismiss();
	}
}
