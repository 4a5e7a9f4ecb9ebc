package com.solnovia.morsecode;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that every screen reads for preferences, sound and the database.
 */
public class CustomAppForPref extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
