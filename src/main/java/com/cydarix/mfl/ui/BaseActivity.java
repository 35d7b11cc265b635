package com.cydarix.mfl.ui;

import android.app.Activity;

/**
 * Base of the app's activities: the framework Activity, with the platform's own action bar.
 */
public class BaseActivity extends Activity {
}
