package com.cydarix.mfl.ui;

import android.app.ListActivity;

/**
 * Base of the app's list activities: the framework ListActivity, with the platform's own action
 * bar.
 */
public class BaseListActivity extends ListActivity {
}
