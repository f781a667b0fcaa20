package com.zenvotia.activity;

import android.app.Activity;

/**
 * Common Activity base of the app's screens.
 */
public class BaseActivity extends Activity {
}
