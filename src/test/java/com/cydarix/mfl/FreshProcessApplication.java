package com.cydarix.mfl;

import com.cydarix.mfl.data.DatabaseHelper;
import com.cydarix.mfl.utilities.FontService;

/**
 * The app as each test starts it: Robolectric keeps the app's static fields from test to test in
 * one JVM, so the shared database connection and font cache are dropped as a new process would
 * have them.
 */
public class FreshProcessApplication extends MflApplication {
    @Override
    public void onCreate() {
        DatabaseHelper.instance = null;
        FontService.instance = null;
        super.onCreate();
    }
}
