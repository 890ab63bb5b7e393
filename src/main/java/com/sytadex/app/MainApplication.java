/*
 * Hands the application object to ApplicationUtil once the platform has created it.
 */
package com.sytadex.app;

import android.app.Application;

import com.sytadex.app.Common.ApplicationUtil;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationUtil.init(this);
    }
}
