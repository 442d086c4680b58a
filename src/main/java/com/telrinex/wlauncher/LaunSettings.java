/*
 * Shared static constants: an icon count, a widget host id, and request codes passed with
 * activities started for a result, such as the shortcut picker in menu.
 */
package com.telrinex.wlauncher;

public class LaunSettings
{
	public static int LAUNCHER_COUNT_ICONS = 70;
	
	public static int START_ACTIVITY_WIDGET_HOST_ID = 2037;
	/**
	 * The request codes below are all distinct values, so a result handler can tell them apart.
	 */
	public static int START_ACTIVITY_WIDGET_CREATE = 0;
	public static int START_ACTIVITY_WIDGET_CONFIGURE = 1;
	public static int START_ACTIVITY_WIDGET_CONFIGURE_SAVER = 4;	
	public static int START_ACTIVITY_SHORTCUTS = 5;
	public static int START_ACTIVITY_WALLPAPERS = 2;
}
