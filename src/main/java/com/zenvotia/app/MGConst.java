/*
 * Shared constants: status codes, storage directories built under the external storage root, store
 * links and a scheme name.
 */
package com.zenvotia.app;

import android.os.Environment;

/**
 * The paths below are computed once, when the class first loads, and each ends in a slash so a
 * file name can be appended.
 */
public class MGConst {
	public static final int NONE = 3;
	public static final int HAVE = 1;
	public static final int NET_ERR_REPEAT = 2;
	public static final int REQUESTING = 2; // when loading
	
	// global base path
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/shopapp/";
	
	// log path
	public static final String DIR_LOG = BASE_PATH + "log/";
	
	// welcome picture path
	public static final String PICTURE_WELCOME_DIR = BASE_PATH + "pic_welcome/";
	
	// wall picture base path
	public static final String PICTURE_WALL_DIR = BASE_PATH + "pic_wall/";
	
	// other picture base path
	public static final String PICTURE_OTHER_DIR = BASE_PATH + "pic_other/";
	
	/**
	 * The store link as a market URI, with a web URL for browsers.
	 */
	public static final String MARKET_URI = "market://details?id=com.example.shopapp";
	public static final String MARKET_WEB_URL = "http://shopapp.example/android";
	
	public static final String MGJ_SCHEME = "mgj";
	public static final String DEFAULT_WELCOME = "default_welcome";
	
	public static final int MEN = 1;
	
}
