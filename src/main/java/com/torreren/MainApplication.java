package com.torreren;

import android.app.Application;

import com.torreren.util.ParseUtil;

/**
 * Runs before any activity is created, so Parse is ready everywhere.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Parse using the ParseUtil class.
        ParseUtil.init(this);
    }

}
