/*
 * Shared static values: three screen-size labels, two size limits, a density threshold, and
 * mutable fields for the current screen size, drawable quality, server-login page flag and grid
 * layout.
 */
package com.zendavel.login.util;

public class Constants {

	public static final String NORMAL_SCREEN = "normal";
	public static final String XLARGE_SCREEN = "xlarge";
	public static final String LARGE_SCREEN = "large";
	
	public static final double LARGE_SIZE_LIMIT = 6.0;
	public static final double XLARGE_SIZE_LIMIT = 9.0;
	
	public static boolean LOAD_HIGH_QUALITY_DRAWABLE = true;
	/**
	 * Starts as the normal label; it is not final, so other code may reassign it.
	 */
	public static String SCREEN_SIZE = NORMAL_SCREEN;
	public static final int SCREEN_DENSITY_COMPARE = 240;
	
	public static int secondLaunch;
	
	public static boolean HAS_SERVERLOGIN_PAGE = false;
	
	public static final String RECENT_IMPORTED = "-2";
	public static final String RECENT_TAKEN = "-3";
	
	public static int GRID_FIRST_VISIBLE_ITEM_POSITION;
	public static int GRID_ROW_NUMBER_PORTRAIT = 2;
	public static int GRID_ROW_NUMBER_LANDSCAPE = 3;
	
	public static int SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER = 3;
	
}
