/*
 * Application entry point; onCreate adds nothing beyond the framework's default startup.
 */
package com.cydarix.mfl;

import android.app.Application;

public class MflApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
